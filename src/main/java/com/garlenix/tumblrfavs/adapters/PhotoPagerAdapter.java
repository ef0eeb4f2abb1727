package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.PhotoActivity;
import com.garlenix.tumblrfavs.activities.VideoActivity;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideo;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager over a mixed list: UnitPost items load remote images, and DownloadMedia items load local
 * files. The context must be a GalleryActivity, since taps start activities through a cast to it.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final Context mContext;
    /**
     * A null list counts as empty in getCount.
     */
    private List<?> mMediaItems;
    private final AccountManager mAccountManager;

    public PhotoPagerAdapter(Context context, List<?> mediaItems){
        this.mMediaItems = mediaItems;
        mContext = context;
        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
    }

    /**
     * Starts PhotoActivity for one image. The HTML caption is reduced to plain text and left out
     * when the post has none.
     */
    private void openPhotoActivity(UnitPost mediaPost, String imageUrl){
        String caption = null;
        if(mediaPost.caption!=null) {
            caption = Html.fromHtml(mediaPost.caption).toString();
        }
        Intent intent = new Intent(mContext, PhotoActivity.class);

        //media params
        intent.putExtra(Constants.IP_MEDIA_TYPE, Constants.TYPE_PHOTO);
        intent.putExtra(Constants.IP_MEDIA_BLOG, mediaPost.getBlogName());
        intent.putExtra(Constants.IP_MEDIA_POST_ID, mediaPost.getId());
        if(caption!=null)
            intent.putExtra(Constants.IP_MEDIA_CAPTION, caption);
        intent.putExtra(Constants.IP_PHOTO_URL, imageUrl);
        ((GalleryActivity)mContext).startActivity(intent);
    }

    /**
     * Starts VideoActivity with either a direct URL or the embed code, plus the post's caption and
     * the video width.
     */
    private void openVideoActivity(UnitVideo video, UnitPost mediaPost){
        String caption = null;
        if(mediaPost.caption!=null) {
            caption = Html.fromHtml(mediaPost.caption).toString();
        }

        Intent intent;
        intent = new Intent(mContext, VideoActivity.class);
        //media params
        intent.putExtra(Constants.IP_MEDIA_TYPE, Constants.TYPE_VIDEO);
        intent.putExtra(Constants.IP_MEDIA_BLOG, mediaPost.getBlogName());
        intent.putExtra(Constants.IP_MEDIA_POST_ID, mediaPost.getId());
        if(caption!=null)
            intent.putExtra(Constants.IP_MEDIA_CAPTION, caption);
        // A non-empty URL is preferred; otherwise the embed code is sent under the codec key
        // instead.
        if(video.getUrl()!=null && video.getUrl().length()>0) {
            intent.putExtra(Constants.IP_VIDEO_URL, video.getUrl());
        } else {
            intent.putExtra(Constants.IP_VIDEO_CODEC, video.getEmbedCode());
        }
        intent.putExtra(Constants.IP_VIDEO_WIDTH, video.getWidth());
        ((GalleryActivity)mContext).startActivity(intent);
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by {@link #instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, because instantiateItem returns the PhotoView it
        // creates.
        return view == object;
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int getCount() {
        if (mMediaItems!=null) {
            return mMediaItems.size();
        }
        return 0;
    }

    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // One zoomable view per page. It is added to the container in each media branch and
        // returned as the page key.
        final PhotoView photoView = new PhotoView(container.getContext());

        if (mMediaItems.get(position) instanceof UnitPost){
            String imageUrl = null;
            final UnitPost mediaPost = (UnitPost)mMediaItems.get(position);
            final String url;
            // Photo posts show the original-size image. A tap toggles the photo_data overlay if
            // one exists, then opens the full photo screen.
            if(mediaPost!=null && (mediaPost.getMediaType().equals(Constants.TYPE_PHOTO))) {
                url = ((UnitPhotoPost)mediaPost).photo.getOriginalSize().getUrl();
                imageUrl = url;

                //photo tap
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        View photoData = photoView.findViewById(R.id.photo_data);
                        if(photoData!=null) {
                            if(photoData.getVisibility() == View.VISIBLE) {
                                photoData.setVisibility(View.GONE);
                            } else {
                                photoData.setVisibility(View.VISIBLE);
                            }
                        }
                        openPhotoActivity(mediaPost, url);
                    }
                });

            } else if (mediaPost!=null && mediaPost.getMediaType().equals(Constants.TYPE_VIDEO)){
                // Video posts show their thumbnail. A tap opens the player, or opens the photo
                // screen with the thumbnail when the video type is unsupported.
                url = ((UnitVideoPost)mediaPost).getThumbnailUrl();
                imageUrl = url;
                //video tap
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        View photoData = photoView.findViewById(R.id.photo_data);
                        if (photoData != null) {
                            if (photoData.getVisibility() == View.VISIBLE) {
                                photoData.setVisibility(View.GONE);
                            } else {
                                photoData.setVisibility(View.VISIBLE);
                            }
                        }
                        UnitVideo video = ((UnitVideoPost) mediaPost).video;
                        if (!((UnitVideoPost) mediaPost).isUnsupportedVideoType) {
                            openVideoActivity(video, mediaPost);
                        } else {
                            String thumbImageUrl = ((UnitVideoPost) mediaPost).thumbnail_url;
                            openPhotoActivity(mediaPost, thumbImageUrl);
                        }
                    }
                });
            }

            // Thumbnail 0.1 shows a tenth-size version first, while the full image is loaded
            // without using the memory cache.
            if(imageUrl!=null) {
                RequestOptions glideOpts =
                        new RequestOptions()
                                .error(R.drawable.ic_warning)
                                .skipMemoryCache(true)
                                .priority(Priority.HIGH);
                Glide.with(mContext)
                        .load(imageUrl)
                        .apply(glideOpts)
                        .thumbnail((float) 0.1)
                        .into(photoView);
                container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            else {
                // No URL for this post's media type, so the warning icon still fills the page.
                Glide.with(mContext)
                        .load(R.drawable.ic_warning)
                        .into(photoView);

                container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        } else if (mMediaItems.get(position) instanceof DownloadMedia){
            DownloadMedia media = (DownloadMedia)mMediaItems.get(position);
            if(media.getType() == DownloadMedia.TYPE.PHOTO) {
                // Downloads sit in a per-account folder, so the path follows whichever account is
                // current when the page is built.
                String filePhotoPath = TumblrFavoritesApplication.getPhotoDownloadFolder(mAccountManager.getCurrentAccountName())+File.separator+media.getImage();

                Uri uri = Uri.fromFile(new File(filePhotoPath));
                RequestOptions glideOpts =
                        new RequestOptions()
                                .error(R.drawable.ic_warning)
                                .skipMemoryCache(true)
                                .priority(Priority.HIGH);
                Glide.with(mContext)
                        .load(uri)
                        .apply(glideOpts)
                        .thumbnail((float) 0.1)
                        .into(photoView);
                container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            } else if(media.getType() == DownloadMedia.TYPE.VIDEO) {
                final String videoFilePath = TumblrFavoritesApplication.getVideoDownloadFolder(mAccountManager.getCurrentAccountName())+File.separator+media.getImage();

                // The preview frame is taken from the local video file here, before the page is
                // added.
                photoView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(videoFilePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
                // A tap on a downloaded video plays the local file by path rather than by URL.
                photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    @Override
                    public void onViewTap(View view, float x, float y) {
                        Intent intent;

                        intent = new Intent(mContext, VideoActivity.class);
                        //media params
                        intent.putExtra(Constants.IP_MEDIA_TYPE, Constants.TYPE_VIDEO);
                        intent.putExtra(Constants.IP_VIDEO_PATH, videoFilePath);

                        ((GalleryActivity) mContext).startActivity(intent);
                    }
                });
                container.addView(photoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }
        return photoView;
    }

    /**
     * Remove a page for the given position.  The adapter is responsible
     * for removing the view from its container, although it only must ensure
     * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
     *
     * @param container The containing View from which the page will be removed.
     * @param position The page position to be removed.
     * @param object The same object that was returned by
     * {@link #instantiateItem(ViewGroup, int)}.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the PhotoView returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }
}
