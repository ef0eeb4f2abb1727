/*
 * Saves the media of Tumblr posts to the device: single photos, thumbnails of flagged videos,
 * videos, and whole lists of posts. Each public entry point stores its request in fields
 * (callback, post or list, temp flag, extension). It then asks the callback's PermissionChecker
 * for write access, passing this object and an operation code. The checker answers through
 * permissionCheckCallback, which reads those fields back and routes to the matching save path.
 * Photos are fetched into Glide's cache and copied into a folder, while videos and post lists go
 * through DownloadFile; results reach the caller through downloadSuccess or downloadError.
 */
package com.garlenix.tumblrfavs.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import at.huber.youtubeExtractor.VideoMeta;
import at.huber.youtubeExtractor.YouTubeExtractor;
import at.huber.youtubeExtractor.YtFile;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IDownloaderCallback;
import com.garlenix.tumblrfavs.interfaces.IPermissionCheckCallback;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;
import com.garlenix.tumblrfavs.utils.DownloadFile;
import com.garlenix.tumblrfavs.utils.FileUtils;
import com.garlenix.tumblrfavs.utils.PermissionChecker;
import com.garlenix.tumblrfavs.utils.YouTubeHelper;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements the permission callback so the checker can resume the stored operation once write
 * access is settled. A second request made before the answer arrives replaces the fields the first
 * one stored.
 */
public class MediaDownloader implements IPermissionCheckCallback {

    private static final String LOGTAG = MediaDownloader.class.getSimpleName();

    private AccountManager mAccountManager;
    private IDownloaderCallback mDownloaderCallback;
    /**
     * The single post of downloadImage, loadImageForSharing or downloadVideo;
     * permissionCheckCallback reads it again for the video operation.
     */
    private UnitPost mMediaPost;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;
    /**
     * Posts given to downloadPosts, saved one by one once permission is granted.
     */
    private List<UnitPost> mMediaPosts;
    /**
     * Checked before mImageFile in the photo branch of permissionCheckCallback; when it is null,
     * the cached file is copied instead.
     */
    private Bitmap mBitmap;
    /**
     * File that Glide wrote to its cache for the last photo or thumbnail request; it is copied
     * into the storage directory under a new name.
     */
    private File mImageFile;
    /**
     * Lower-cased extension taken from the image URL; it names the saved copy and tells animated
     * gifs apart in analytics.
     */
    private String mFileExtension;
    /**
     * Makes prepareExternalStorage choose the app's temp folder instead of the account's photo
     * folder. Only loadImageForSharing sets it from an argument; the other entry points clear it.
     */
    private boolean mIsTempFile;
    /**
     * Target folder, set by prepareExternalStorage or downloadViaDownloadManager just before a
     * file is written into it.
     */
    private File mStorageDirectory;


    /**
     * The account manager supplies the current account name, which picks the per-account download
     * folders.
     */
    public MediaDownloader() {
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
    }

    /**
     * Photo posts download their original-size image, and video posts flagged
     * isUnsupportedVideoType download their thumbnail instead. A null post or a type other than
     * photo and video reports INVALID_MEDIA_FORMAT at once.
     */
    public void downloadImage(final UnitPost imagePost, IDownloaderCallback downloaderCallback) {
        mIsTempFile = false;
        mDownloaderCallback = downloaderCallback;
        mMediaPost = imagePost;

        if (imagePost != null && imagePost.getMediaType().equals(Constants.TYPE_PHOTO)) {
            final String imageUrl = ((UnitPhotoPost) imagePost).photo.getOriginalSize().getUrl();
            FirebaseAnalyticsControl.getInstance().logTumblrOperation("download_photo");
            // FilenameUtils takes the text after the last dot of the name, so a URL ending in
            // ".GIF" gives "gif".
            mFileExtension = FilenameUtils.getExtension(imageUrl).toLowerCase();
            RequestOptions requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .priority(Priority.HIGH);

            // Glide calls this with the cached file once the download succeeds. The permission
            // check starts only here, so saving waits for both the download and the user's answer.
            // OPERATION_DOWNLOAD_PHOTO sends the answer to the file-copy branch; with no
            // PermissionChecker the request ends with PERMISSIONS_NOT_GRANTED.
            SimpleTarget downloadTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    Log.d(LOGTAG, "Downloaded file " + resource.getAbsolutePath());
                    mImageFile = resource;
                    if (mDownloaderCallback.getPermissionChecker() != null) {
                        mDownloaderCallback.getPermissionChecker().executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_PHOTO, R.string.permission_write_external_sd, MediaDownloader.this);
                    } else {
                        mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
                    }
                }
            };

            // downloadOnly makes Glide hand over the raw downloaded file rather than a decoded
            // image, so the original bytes, gif frames included, are what gets copied.
            Glide.with(TumblrFavoritesApplication.getAppContext())
                    .downloadOnly()
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(downloadTarget);
        } else if (mMediaPost != null && mMediaPost.getMediaType().equals(Constants.TYPE_VIDEO)) {
            // The cast relies on every TYPE_VIDEO post being a UnitVideoPost.
            final UnitVideoPost unitVideoPost = (UnitVideoPost) mMediaPost;
            if (unitVideoPost.isUnsupportedVideoType) {
                // The flagged video's thumbnail takes the same route as a photo and the same
                // operation code, so it is saved as an image file named with the thumbnail's
                // extension.
                final String imageUrl = unitVideoPost.thumbnail_url;
                FirebaseAnalyticsControl.getInstance().logTumblrOperation("download_video");
                mFileExtension = FilenameUtils.getExtension(imageUrl).toLowerCase();
                RequestOptions requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .priority(Priority.HIGH);

                SimpleTarget downloadTarget = new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        Log.d(LOGTAG, "Downloaded file " + resource.getAbsolutePath());
                        mImageFile = resource;
                        if (mDownloaderCallback.getPermissionChecker() != null) {
                            mDownloaderCallback.getPermissionChecker().executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_PHOTO, R.string.permission_write_external_sd, MediaDownloader.this);
                        } else {
                            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
                        }
                    }
                };

                Glide.with(TumblrFavoritesApplication.getAppContext())
                        .downloadOnly()
                        .load(imageUrl)
                        .apply(requestOptions)
                        .into(downloadTarget);

            }
        } else {
            // Reached for a null post or one whose type is neither photo nor video.
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.INVALID_MEDIA_FORMAT);
        }
    }

    /**
     * Follows the downloadImage flow without the Tumblr-operation analytics, but isTemp can send
     * the copy to the temp folder. It still uses OPERATION_DOWNLOAD_PHOTO, so saving goes through
     * the same permission branch, which logs a UI action.
     */
    public void loadImageForSharing(UnitPost imagePost, IDownloaderCallback downloaderCallback, boolean isTemp) {
        mDownloaderCallback = downloaderCallback;
        mIsTempFile = isTemp;
        mMediaPost = imagePost;

        if (imagePost != null && imagePost.getMediaType().equals(Constants.TYPE_PHOTO)) {
            final String imageUrl = ((UnitPhotoPost) imagePost).photo.getOriginalSize().getUrl();
            mFileExtension = FilenameUtils.getExtension(imageUrl).toLowerCase();
            RequestOptions requestOptions = new RequestOptions()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .priority(Priority.HIGH);

            SimpleTarget downloadTarget = new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, Transition<? super File> transition) {
                    Log.d(LOGTAG, "Downloaded file " + resource.getAbsolutePath());
                    mImageFile = resource;
                    if (mDownloaderCallback.getPermissionChecker() != null) {
                        mDownloaderCallback.getPermissionChecker().executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_PHOTO, R.string.permission_write_external_sd, MediaDownloader.this);
                    } else {
                        mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
                    }
                }
            };

            Glide.with(TumblrFavoritesApplication.getAppContext())
                    .downloadOnly()
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(downloadTarget);

        } else if (mMediaPost != null && mMediaPost.getMediaType().equals(Constants.TYPE_VIDEO)) {
            final UnitVideoPost unitVideoPost = (UnitVideoPost) mMediaPost;
            if (unitVideoPost.isUnsupportedVideoType) {
                final String imageUrl = unitVideoPost.thumbnail_url;
                mFileExtension = FilenameUtils.getExtension(imageUrl).toLowerCase();
                RequestOptions requestOptions = new RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .priority(Priority.HIGH);

                SimpleTarget downloadTarget = new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        Log.d(LOGTAG, "Downloaded file " + resource.getAbsolutePath());
                        mImageFile = resource;
                        if (mDownloaderCallback.getPermissionChecker() != null) {
                            mDownloaderCallback.getPermissionChecker().executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_PHOTO, R.string.permission_write_external_sd, MediaDownloader.this);
                        } else {
                            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
                        }
                    }
                };

                Glide.with(TumblrFavoritesApplication.getAppContext())
                        .downloadOnly()
                        .load(imageUrl)
                        .apply(requestOptions)
                        .into(downloadTarget);

            }
        } else {
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.INVALID_MEDIA_FORMAT);
        }
    }

    /**
     * Only stores the list and asks for permission; nothing is fetched until
     * permissionCheckCallback receives OPERATION_DOWNLOAD_POSTS. A null list does nothing and
     * reports nothing.
     */
    public void downloadPosts(List<UnitPost> posts, IDownloaderCallback downloaderCallback) {
        mIsTempFile = false;
        mDownloaderCallback = downloaderCallback;
        mMediaPosts = posts;

        if (posts != null) {
            PermissionChecker permissionChecker = downloaderCallback.getPermissionChecker();
            if (permissionChecker != null) {
                permissionChecker.executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_POSTS, R.string.permission_write_external_sd, this);
            } else {
                mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
            }
        }

    }

    /**
     * Asks for permission with OPERATION_DOWNLOAD_VIDEO; the source address is worked out later by
     * saveVideoToExternalStorage. A null or non-video post is ignored without a callback.
     */
    public void downloadVideo(final UnitPost videoPost, IDownloaderCallback downloaderCallback) {
        mIsTempFile = false;
        mDownloaderCallback = downloaderCallback;
        mMediaPost = videoPost;

        if (mMediaPost != null && mMediaPost.getMediaType().equals(Constants.TYPE_VIDEO)) {
            PermissionChecker permissionChecker = mDownloaderCallback.getPermissionChecker();
            if (permissionChecker != null) {
                permissionChecker.executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Constants.REQUEST_WRITE_EXTERNAL_STORAGE, Constants.OPERATION_DOWNLOAD_VIDEO, R.string.permission_write_external_sd, this);
            } else {
                mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
            }
        }
    }

    /**
     * Chooses the temp folder when mIsTempFile is set, and otherwise the current account's photo
     * folder, creating it if it is absent.
     */
    private void prepareExternalStorage() {
        // The error is raised only when storage is neither writable nor readable; if either check
        // passes, no error is reported.
        if (!FileUtils.isExternalStorageWritable() && !FileUtils.isExternalStorageReadable()) {
            Log.e(LOGTAG, "There is no external or writable storage in your device");
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.WRITE_TO_STORAGE_FAILED);
        }

        if (mIsTempFile) {
            mStorageDirectory = TumblrFavoritesApplication.getTmpFolder(TumblrFavoritesApplication.getAppContext());
        } else {
            String path = TumblrFavoritesApplication.getPhotoDownloadFolder(mAccountManager.getCurrentAccountName());
            mStorageDirectory = new File(path);
        }
        if (!mStorageDirectory.exists()) {
            Log.i(LOGTAG, "Storage directory " + mStorageDirectory.getAbsolutePath() + " has been created");
            // mkdirs also creates any missing parent folders along the path.
            mStorageDirectory.mkdirs();
        }
    }

    /**
     * prepareExternalStorage must run first because it sets mStorageDirectory, which the write
     * then uses.
     */
    private void saveBitmapToExternalStorage() {
        prepareExternalStorage();
        createAndStoreFileInExternalStorage(mStorageDirectory, mBitmap);
    }

    /**
     * As with the bitmap, the folder is prepared first and then the cached file is copied under a
     * new timestamped name.
     */
    private void saveFileToExternalStorage(File file, String fileExtension) {
        prepareExternalStorage();
        createAndStoreFileInExternalStorage(mStorageDirectory, file, fileExtension);
    }

    /**
     * Each video goes through saveVideoToExternalStorage, and each photo goes straight to
     * DownloadFile with a fixed "jpg" extension whatever its URL ends with; other types are
     * skipped. Callbacks fire per file, so a list of three posts can bring three separate success
     * or error calls.
     */
    private void savePostsToExternalStorage(List<UnitPost> posts) {
        if (!FileUtils.isExternalStorageWritable() && !FileUtils.isExternalStorageReadable()) {
            Log.e(LOGTAG, "There is no external or writable storage in your device");
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.WRITE_TO_STORAGE_FAILED);
            return;
        }

        // An empty or null list runs no loop and triggers no callback.
        if (posts != null && posts.size() > 0) {
            for (UnitPost post : posts) {
                if (post.getMediaType().equals(Constants.TYPE_VIDEO)) {
                    saveVideoToExternalStorage(post);
                } else if (post.getMediaType().equals(Constants.TYPE_PHOTO)) {
                    UnitPhotoPost photoPost = (UnitPhotoPost) post;
                    downloadViaDownloadManager(photoPost.photo.getOriginalSize().getUrl(), Constants.TYPE_PHOTO, "jpg");
                }
            }
        }
    }

    /**
     * Finds a downloadable address in the embed code by one of two routes. A direct source is
     * accepted when its type ends in mp4. Otherwise an iframe's src must yield a YouTube video id,
     * which YouTubeExtractor turns into a stream URL. Each dead end reports FORMAT_NOT_SUPPORTED
     * or DOWNLOAD_FAILED.
     */
    private void saveVideoToExternalStorage(UnitPost post) {
        if (!FileUtils.isExternalStorageWritable() && !FileUtils.isExternalStorageReadable()) {
            Log.e(LOGTAG, "There is no external or writable storage in your device");
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.WRITE_TO_STORAGE_FAILED);
            return;
        }

        if (post != null && post.getMediaType().equals(Constants.TYPE_VIDEO)) {
            String embedCode = ((UnitVideoPost) post).video.getEmbedCode();
            // A null result means there is no direct source, which switches to the iframe route.
            String videoUrl = UnitPost.parseVideoSource(embedCode);
            if (videoUrl == null) {
                String videoStringIFrame = UnitVideoPost.getVideoIFrame(embedCode);
                if (videoStringIFrame != null) {
                    //extract src link and get video id

                    String srcLink = null;
                    // Group 4 is the text inside the quotes after src=, with spaces allowed around
                    // the equals sign; for src = "a/b" it yields a/b. The loop keeps the last
                    // match when there are several.
                    Pattern regex = Pattern.compile("(src)(\\s)*=(\\s)*\"(\\S*)\"");
                    Matcher m = regex.matcher(videoStringIFrame);
                    while (m.find()) {
                        srcLink = m.group(4);
                    }

                    if (srcLink != null) {
                        String videoId = YouTubeHelper.extractVideoIdFromUrl(srcLink);
                        if (videoId != null) {
                            // Rebuilds a plain watch-page address from the id alone, so the
                            // extractor gets the same form whatever shape the embed src had.
                            String videoUrlYoutube = "http://www.youtube.com/watch?v=" + videoId;
                            YouTubeExtractor extractor = new YouTubeExtractor(TumblrFavoritesApplication.getAppContext()) {
                                @Override
                                public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta) {
                                    if (ytFiles != null) {
                                        int itag = 22;
                                        YtFile ytFile = ytFiles.get(itag);
                                        String downloadUrl = ytFile != null ? ytFile.getUrl() : null;
                                        if (downloadUrl != null) {
                                            downloadViaDownloadManager(downloadUrl, Constants.TYPE_VIDEO, "mp4");
                                        } else {
                                            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.DOWNLOAD_FAILED);
                                        }
                                    } else {
                                        mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.DOWNLOAD_FAILED);
                                    }
                                }
                            };
                            extractor.extract(videoUrlYoutube, true, false);
                        } else {
                            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.FORMAT_NOT_SUPPORTED);
                        }
                    } else {
                        mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.FORMAT_NOT_SUPPORTED);
                    }
                } else {
                    mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.FORMAT_NOT_SUPPORTED);
                }
            } else {
                String typeVideo = UnitPost.parseVideoType(embedCode);
                // The match is on the suffix, so a type such as "video/mp4" passes and anything
                // else is refused.
                if (typeVideo.toLowerCase().endsWith("mp4")) {
                    downloadViaDownloadManager(videoUrl, Constants.TYPE_VIDEO, "mp4");
                } else {
                    mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.FORMAT_NOT_SUPPORTED);
                }
            }
        }
    }

    /**
     * The transfer runs through DownloadFile, and the target is the account's photo or video
     * download folder, by type. A null URL does nothing and reports nothing.
     */
    private void downloadViaDownloadManager(String downloadUrl, String type, String extension) {
        // Photos and videos go to separate per-account folders, created on demand.
        if (downloadUrl != null) {
            Uri mediaUri = Uri.parse(downloadUrl);
            // File names have one-second resolution; the URL's hash keeps apart the posts of a list
            // that are all started within the same second.
            String fileName = "mediaUri-" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH).format(new Date()) + "-" + Integer.toHexString(mediaUri.hashCode()) + "." + extension;
            String downloadFolderPath = type.equals(Constants.TYPE_PHOTO) ? TumblrFavoritesApplication.getPhotoDownloadFolder(mAccountManager.getCurrentAccountName())
                    : TumblrFavoritesApplication.getVideoDownloadFolder(mAccountManager.getCurrentAccountName());
            mStorageDirectory = new File(downloadFolderPath);
            if (!mStorageDirectory.exists()) {
                Timber.i(LOGTAG, "Storage directory " + mStorageDirectory.getAbsolutePath() + " has been created");
                mStorageDirectory.mkdirs();
            }

            // The path is built with a slash separator and handed to DownloadFile as the
            // destination.
            String destFilePath = mStorageDirectory.getPath() + "/" + fileName;
            File storageFile = new File(destFilePath);

            // Creates an empty file before the transfer; if creation fails the error is only
            // logged and the transfer still starts.
            if (!storageFile.exists()) {
                try {
                    storageFile.createNewFile();
                } catch (IOException e) {
                    Timber.e(LOGTAG, e.getMessage());
                }
            }

            // Forwards success and error to mDownloaderCallback. It returns no PermissionChecker,
            // since access has already been granted by this point.
            DownloadFile downloadFile = new DownloadFile(destFilePath, new IDownloaderCallback() {
                @Override
                public void downloadSuccess(File file) {
                    mDownloaderCallback.downloadSuccess(file);
                }

                @Override
                public void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorResId) {
                    mDownloaderCallback.downloadError(errorResId);
                }

                @Override
                public PermissionChecker getPermissionChecker() {
                    return null;
                }
            });
            // The destination was given to the constructor; execute receives only the source URL.
            downloadFile.execute(downloadUrl);
        }
    }

    /**
     * Builds the name from the current second and deletes an existing file of that name, so two
     * saves within one second leave only the later file. Quality 100 is the top JPEG setting.
     * Success is reported after the stream is flushed and closed. Any exception, including one
     * from a null bitmap, reports WRITE_TO_STORAGE_FAILED.
     */
    private void createAndStoreFileInExternalStorage(File storageDirectory, Bitmap image) {
        String fileName = "image-" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH).format(new Date()) + ".jpg";
        File newFile = new File(storageDirectory, fileName);
        if (newFile.exists()) newFile.delete();
        try {
            newFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(newFile);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            mDownloaderCallback.downloadSuccess(newFile);
        } catch (Exception ex) {
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.WRITE_TO_STORAGE_FAILED);
        }
    }

    /**
     * Uses the same naming and overwrite rule, keeping the source extension, for example "image-"
     * plus the timestamp plus ".gif". It copies the cached file and then reports the new file.
     */
    private void createAndStoreFileInExternalStorage(File storageDirectory, File sourceFile, String extension) {
        String fileName = "image-" + new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH).format(new Date()) + "." + extension;
        File newFile = new File(storageDirectory, fileName);
        if (newFile.exists()) newFile.delete();
        try {
            FileUtils.copyFile(sourceFile, newFile);
            mDownloaderCallback.downloadSuccess(newFile);

        } catch (Exception ex) {
            mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.WRITE_TO_STORAGE_FAILED);
        }
    }

    /**
     * Every branch requires REQUEST_WRITE_EXTERNAL_STORAGE and then dispatches on the operation
     * code stored by the entry point; any other combination is ignored. A denial reports
     * PERMISSIONS_NOT_GRANTED in each branch.
     */
    @Override
    public void permissionCheckCallback(int requestCode, int permissionsRequested, boolean permissionGranted) {

        if (requestCode == Constants.REQUEST_WRITE_EXTERNAL_STORAGE && permissionsRequested == Constants.OPERATION_DOWNLOAD_PHOTO) {
            if (permissionGranted) {
                // The bitmap takes precedence over the cached file; when both are null, a grant
                // does nothing.
                if (mBitmap != null) {
                    mFirebaseAnalyticsControl.logUIAction("download_photo");
                    saveBitmapToExternalStorage();
                } else if (mImageFile != null) {
                    // mFileExtension is already lower-cased when it is set, so this is a plain
                    // comparison with "gif".
                    if (mFileExtension.toLowerCase().equals("gif")) {
                        mFirebaseAnalyticsControl.logUIAction("download_animated_gif");
                    } else {
                        mFirebaseAnalyticsControl.logUIAction("download_photo");
                    }
                    saveFileToExternalStorage(mImageFile, mFileExtension);
                }
            } else {
                mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
            }
        } else if (requestCode == Constants.REQUEST_WRITE_EXTERNAL_STORAGE && permissionsRequested == Constants.OPERATION_DOWNLOAD_VIDEO) {
            if (permissionGranted) {
                mFirebaseAnalyticsControl.logUIAction("download_video");
                // Uses the post stored by downloadVideo; its source address is only resolved here,
                // after the grant.
                saveVideoToExternalStorage(mMediaPost);
            } else {
                mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
            }
        } else if (requestCode == Constants.REQUEST_WRITE_EXTERNAL_STORAGE && permissionsRequested == Constants.OPERATION_DOWNLOAD_POSTS) {
            if (permissionGranted) {
                mFirebaseAnalyticsControl.logUIAction("download_posts");
                // Uses the list stored by downloadPosts.
                savePostsToExternalStorage(mMediaPosts);
            } else {
                mDownloaderCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.PERMISSIONS_NOT_GRANTED);
            }
        }
    }
}
