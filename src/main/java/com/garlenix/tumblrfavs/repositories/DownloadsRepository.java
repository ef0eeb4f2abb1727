/*
 * Lists the current account's downloaded photos and videos and starts media downloads, reporting
 * everything through a presenter callback set with setPresenterCallback. Listing starts in
 * getDownloadedMediaFiles, which asks the given PermissionChecker for storage permission with this
 * object as listener. permissionCheckCallback then either scans the download folders on a new
 * thread or reports the denial. downloadPost and downloadPosts hand posts to a MediaDownloader
 * with a local callback that forwards errors and finished files to that same presenter callback.
 */
package com.garlenix.tumblrfavs.repositories;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.DownloadMedia;
import com.garlenix.tumblrfavs.exceptions.GalleryException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IDownloaderCallback;
import com.garlenix.tumblrfavs.interfaces.IPermissionCheckCallback;
import com.garlenix.tumblrfavs.interfaces.contracts.IGalleryRepositoriesContract;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;
import com.garlenix.tumblrfavs.tasks.MediaDownloader;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.utils.PermissionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.ArrayUtils;

public class DownloadsRepository implements IPermissionCheckCallback, IDownloaderCallback
{
	private final static String LOGTAG = DownloadsRepository.class.getSimpleName();

	private final MutableLiveData<List<DownloadMedia>> mMediaFilesData = new MutableLiveData<>();

	private final MutableLiveData<GalleryException> mExceptionData = new MutableLiveData<>();

	private final AccountManager mAccountManager;
	private final TumblrApiManager mTumblrAPIManager;

	private PermissionChecker mPermissionChecker;

	/**
	 * Receives loaded downloads, loading errors and download results. The download methods'
	 * callbacks call it without a null check, so it must be set before downloads report back;
	 * getDownloadFiles and permissionCheckCallback do check for null.
	 */
	private IGalleryRepositoriesContract.DownloadsCallbacks mPresenterCallback;

	@Inject
	public DownloadsRepository( AccountManager accountManager, TumblrApiManager tumblrAPIManager)
	{
		mAccountManager = accountManager;
		mTumblrAPIManager = tumblrAPIManager;
	}

	/**
	 * Runs on the thread started in permissionCheckCallback, so downloadsLoaded is called off the
	 * caller's thread.
	 */
	private void getDownloadFiles()
	{
		// Get current account from preferences
		String account = mAccountManager.getCurrentAccountName();

		String videoDownloadFolder = TumblrFavoritesApplication.getVideoDownloadFolder(account);
		String photoDownloadFolder = TumblrFavoritesApplication.getPhotoDownloadFolder(account);

		File photoFile = new File(photoDownloadFolder);
		File videoFile = new File(videoDownloadFolder);

		// Stays empty, and is still delivered, when neither folder File reports a nonzero length.
		List<DownloadMedia> filesList = new ArrayList<>();

		// first check if there is anything inside the downloaded folders for the current account
		if (photoFile.length() > 0 || videoFile.length() > 0)
		{
			// get filenames
			List<File> files = new ArrayList<>(Arrays.asList(ArrayUtils.addAll(photoFile.listFiles(), videoFile.listFiles())));

			// Sort files by modification time
			Collections.sort(files, new Comparator<File>()
			{
				@Override
				public int compare(File file, File file2)
				{
					// Negates the ascending Long comparison: for files modified at 100 and 200,
					// compare returns 1, so the file modified at 200 sorts first.
					return Long.valueOf(file.lastModified()).compareTo(file2.lastModified()) * -1; // descending order
				}
			});

			// get filenames array
			String[] fileNames = new String[files.size()];
			for (int i = 0; i < files.size(); i++)
			{
				fileNames[i] = files.get(i).getName();
			}

			String fileName;

			// store all files in the gallery data array
			if (fileNames.length > 0)
			{
				for (int index = 0; index < fileNames.length; index++)
				{
					// getName() holds no directory, so in the next step lastIndexOf("/") gives -1
					// and the substring starts at 0, making tumblrFilename the whole name.
					fileName = fileNames[index];

					// get file name without directory
					String tumblrFilename = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());

					// Matching is by case-sensitive suffix: "a.png" becomes PHOTO and "b.mp4"
					// becomes VIDEO, while "c.PNG" or "d.txt" is left out of the list.
					if (fileName.endsWith(".jpeg")
							|| fileName.endsWith(".jpg")
							|| fileName.endsWith(".png")
							|| fileName.endsWith(".gif"))
					{
						filesList.add(new DownloadMedia(fileName, tumblrFilename, DownloadMedia.TYPE.PHOTO));
					}
					else if (fileName.endsWith(".mp4"))
					{
						filesList.add(new DownloadMedia(fileName, tumblrFilename, DownloadMedia.TYPE.VIDEO));
					}
				}
			}
		}

		if (mPresenterCallback != null)
		{
			mPresenterCallback.downloadsLoaded(filesList);
		}
	}

	/**
	 * Chooses by media type: photos and unsupported video types go through downloadImage, and
	 * other videos go through downloadVideo. A null post or any other media type starts nothing.
	 */
	public void downloadPost(UnitPost post, PermissionChecker permissionChecker)
	{
		class DownloaderCallback implements IDownloaderCallback
		{
			@Override
			public PermissionChecker getPermissionChecker()
			{
				return permissionChecker;
			}

			@Override
			public void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorType)
			{
				mPresenterCallback.downloadError(errorType);
			}

			@Override
			public void downloadSuccess(File file)
			{
				mPresenterCallback.downloadSuccess(file);
			}
		}

		if (post != null)
		{
			// A post whose media type is TYPE_VIDEO is cast to UnitVideoPost below, so it must be
			// that class.
			if (post.getMediaType().equals(Constants.TYPE_PHOTO))
			{
				// download the photo
				new MediaDownloader().downloadImage(post, new DownloaderCallback());
			}
			else if (post.getMediaType().equals(Constants.TYPE_VIDEO))
			{
				// check if the video is the preview only version
				if (!((UnitVideoPost)post).isUnsupportedVideoType)
				{
					new MediaDownloader().downloadVideo(post, new DownloaderCallback());
				}
				else
				{
					// download the thumbnail image
					new MediaDownloader().downloadImage(post, new DownloaderCallback());
				}
			}
		}
	}

	/**
	 * Returns at once for a null or empty list; otherwise the whole list goes to a single
	 * MediaDownloader.downloadPosts call that shares one forwarding callback.
	 */
	public void downloadPosts(List<UnitPost> posts, PermissionChecker permissionChecker)
	{
		if (posts == null || posts.size() <= 0)
		{
			return;
		}

		class DownloaderCallback implements IDownloaderCallback
		{
			@Override
			public PermissionChecker getPermissionChecker()
			{
				return permissionChecker;
			}

			@Override
			public void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorType)
			{
				mPresenterCallback.downloadError(errorType);
			}

			@Override
			public void downloadSuccess(File file)
			{
				mPresenterCallback.downloadSuccess(file);
			}
		}

		// download all posts
		new MediaDownloader().downloadPosts(posts, new DownloaderCallback());
	}

	public LiveData<List<DownloadMedia>> getDownloadedMediaFiles(PermissionChecker permissionChecker)
	{
		// This request code and operation type are the pair permissionCheckCallback matches, so
		// changing one here and not there makes the result ignored.
		permissionChecker.executeOperationWithPermissionCheck(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
															  Constants.REQUEST_WRITE_EXTERNAL_STORAGE,
															  Constants.OPERATION_ACCESS_DOWNLOAD_FOLDERS,
															  R.string.permission_write_external_sd,
															  this);

		return mMediaFilesData;
	}

	/**
	 * Acts only on the request code and operation used in getDownloadedMediaFiles and ignores
	 * every other pair. When permission is granted the folder scan runs on a fresh thread; when it
	 * is denied the presenter gets PERMISSIONS_NOT_GRANTED.
	 */
	@Override
	public void permissionCheckCallback(int requestCode, int operationType, boolean activate)
	{
		if (requestCode == Constants.REQUEST_WRITE_EXTERNAL_STORAGE
		   && operationType == Constants.OPERATION_ACCESS_DOWNLOAD_FOLDERS)
		{
			if (activate)
			{
				// retrieve downloaded media in another thread
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{
						getDownloadFiles();
					}
				};
				thread.start();
			}
			else
			{
				if (mPresenterCallback != null)
				{
					mPresenterCallback.downloadsLoadingError(Constants.PERMISSIONS_NOT_GRANTED);
				}
			}
		}
	}

	public void setPresenterCallback(IGalleryRepositoriesContract.DownloadsCallbacks callback)
	{
		mPresenterCallback = callback;
	}

	/*
	 * IDownloaderCallback implementation
	 */

	@Override
	public void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorType)
	{
	}

	@Override
	public void downloadSuccess(File file)
	{
	}

	/**
	 * Returns null; downloadPost and downloadPosts pass their own callbacks that carry the
	 * caller's PermissionChecker.
	 */
	@Override
	public PermissionChecker getPermissionChecker()
	{
		return null;
	}
}
