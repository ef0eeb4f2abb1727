/*
 * Feeds a RecyclerView with a mixed list of posts, downloaded files and null entries, and gives
 * the Greedo layout each item's aspect ratio by the same index. Each entry picks a row layout:
 * null shows a progress row, a DownloadMedia the downloads row and any other object the posts row,
 * and both thumbnail rows use PostViewHolder. Binding loads thumbnails with Glide, from a URL for
 * posts or from the current account's local photo or video folder for downloads. Video thumbnails
 * get a play icon layered over them. A thumbnail tap opens the pager when the context is a
 * GalleryActivity, and loading more is handed to a registered OnLoadMoreListener.
 */
package com.garlenix.tumblrfavs.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fivehundredpx.greedolayout.GreedoLayoutSizeCalculator;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.models.UnitPhoto;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPhotoSize;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

import java.io.File;
import java.util.List;

/**
 * Acts as both the adapter and the Greedo size delegate, so row sizing and bound views read the
 * same listData entry for a given index.
 */
public class PostsListAdapter extends RecyclerView.Adapter implements GreedoLayoutSizeCalculator.SizeCalculatorDelegate {
    private static final String LOGTAG = PostsListAdapter.class.getSimpleName();

    private final Context mContext;
    private final AccountManager mAccountManager;
    private final AppStateManager mAppStateMgr;
    /**
     * The view type constants are layout resource ids, so getItemViewType returns the layout to
     * use and onCreateViewHolder inflates viewType directly.
     */
    private final int VIEW_ITEM_DOWNLOADS = R.layout.list_downloads_row;
    private final int VIEW_ITEM_PHOTOS = R.layout.list_posts_row;
    private final int VIEW_ITEM_GIF = R.layout.list_gif_row;
    private final int VIEW_PROGRESSBAR = R.layout.progressbar_item;
    /**
     * Read once in the constructor; a later change to the setting reaches the list only when a new
     * adapter is built.
     */
    private boolean mAutoPlayGif;
    /**
     * May stay null, in which case onLoadMore does nothing.
     */
    private OnLoadMoreListener onLoadMoreListener;
    private final LayoutInflater layoutInflater;

    /**
     * Kept by reference, so the caller's later edits to the list are what this adapter shows; a
     * null entry stands for the loading row.
     */
    private List<?> listData;

    /**
     * Takes both managers and the GIF autoplay flag from the application singleton, which must be
     * set up before any adapter is built.
     */
    public PostsListAdapter(Context ctx, List<?> listData) {
        this.listData = listData;
        this.mContext = ctx;
        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
        mAppStateMgr = TumblrFavoritesApplication.getInstance().getAppStateManager();
        mAutoPlayGif = TumblrFavoritesApplication.getInstance().getAppStateManager().getAutoPlayAnimatedGif();
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Gives Greedo each item's width-to-height ratio: a photo uses its original size and a video
     * its thumbnail size. A photo post without a photo, a null or non-post entry, or another media
     * type gets 1.53, and an index at or past the end gets 1.0.
     */
    @Override
    public double aspectRatioForIndex(int index)
    {
        double ratio;

        if (index < getItemCount()) {
            if (listData.get(index) != null && listData.get(index) instanceof UnitPost) {
                UnitPost post = (UnitPost) listData.get(index);
                // The TYPE_PHOTO check is what the cast to UnitPhotoPost relies on, so every
                // photo-typed post must be a UnitPhotoPost.
                if (post != null && post.getMediaType().equals(Constants.TYPE_PHOTO)) {
                    UnitPhoto photo = ((UnitPhotoPost) post).photo;
                    if (photo != null) {
                        UnitPhotoSize photoSize = photo.getOriginalSize();
                        int width = photoSize.getWidth();
                        int height = photoSize.getHeight();
                        // Both sizes become double before dividing, so 1200 by 800 gives 1.5
                        // rather than the integer 1.
                        ratio = (double) width / (double) height;
                    } else
                        ratio = 1.53;
                } else if (post != null && post.getMediaType().equals(Constants.TYPE_VIDEO)) {
                    UnitVideoPost videoPost = (UnitVideoPost) post;
                    int width = videoPost.getThumbnailWidth();
                    int height = videoPost.getThumbnailHeight();
                    ratio = (double) width / (double) height;

                } else
                    ratio = 1.53;
            } else
                ratio = 1.53;
        } else
            ratio = 1.0;

        return ratio;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return listData != null ? listData.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        if (listData.get(position) == null) {
            Log.d(LOGTAG, "More posts have to be loaded");
            return VIEW_PROGRESSBAR;
        } else if (listData.get(position) instanceof DownloadMedia) {
            return VIEW_ITEM_DOWNLOADS;
        } else {
            return VIEW_ITEM_PHOTOS;
        }
    }

    /**
     * viewType is a layout id and is inflated as is; the three thumbnail layouts get a
     * PostViewHolder and anything else, here the progress layout, a ProgressViewHolder.
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // these are views that dictate PostViewHolder creation process
        if (viewType == VIEW_ITEM_PHOTOS || viewType == VIEW_ITEM_DOWNLOADS || viewType == VIEW_ITEM_GIF) {
            return new PostViewHolder(layoutInflater.inflate(viewType, parent, false));
        } else {
            return new ProgressViewHolder(layoutInflater.inflate(viewType, parent, false));
        }
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.progressBarPostLoading)
        ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * thumbnailView is both the visible image and the click target for posts and downloads.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.gallery_thumbnail_view)
        ImageView thumbnailView;

        // holds the video thumbnail that the play symbol is layered over
        private ImageView photoPlaceholderView = new ImageView(mContext);

        PostViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Stacks the centred play icon over whatever photoPlaceholderView currently holds and
         * shows the result in thumbnailView, so the placeholder must get its bitmap first. CENTER
         * gravity keeps the icon at its own size instead of stretching it over the thumbnail.
         */
        public void showPlayerSymbol() {
            Drawable[] layers = new Drawable[2];
            layers[0] = photoPlaceholderView.getDrawable();
            // The cast needs the play icon resource to load as a BitmapDrawable.
            BitmapDrawable img = (BitmapDrawable) mContext.getDrawable(R.drawable.ic_play_circle_outline_white_24dp);
            img.setGravity(Gravity.CENTER);
            layers[1] = img;

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            thumbnailView.setImageDrawable(layerDrawable);
        }
    }

    /**
     * Binding a post, or a photo or video download, sets a new click listener on the thumbnail,
     * replacing the one left from the holder's previous item; progress rows only get a tinted
     * indeterminate spinner.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PostViewHolder) {

            if (listData.get(position) instanceof UnitPost) {
                final UnitPost post = (UnitPost) listData.get(position);

                String photoTumblrUrl = post.getThumbnailUrl();

                if (holder instanceof PostViewHolder) {

                    ((PostViewHolder) holder).thumbnailView.setOnClickListener(new View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(View view) {
                                                                                       // The position is read when the tap happens, not
                                                                                       // captured at bind time, because items may have
                                                                                       // moved since; a negative value, reported while the
                                                                                       // holder has no adapter position, is ignored. The
                                                                                       // simple-name check is what allows the cast to
                                                                                       // GalleryActivity.
                                                                                       String clsName = mContext.getClass().getSimpleName();
                                                                                       int clickedPosition = (((PostViewHolder) holder)).getAdapterPosition();

                                                                                       if (clsName.equals(GalleryActivity.class.getSimpleName()) && clickedPosition >= 0) {
                                                                                           ((GalleryActivity) mContext).openPager(((PostViewHolder) holder).getAdapterPosition());
                                                                                       }
                                                                                   }
                                                                               }
                    );
                }

                // A null or empty URL skips every Glide branch and shows the warning icon.
                if (photoTumblrUrl != null && !photoTumblrUrl.equals("")) {

                    if (post.getMediaType().equals(Constants.TYPE_PHOTO)) {

                        // With autoplay off the image is decoded as a bitmap, which keeps only a
                        // GIF's first frame, skips the memory cache and stores source data on
                        // disk; with it on, Glide chooses the drawable type so an animated GIF can
                        // play.
                        if (!mAutoPlayGif) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions = requestOptions.error(R.drawable.ic_warning);
                            requestOptions = requestOptions.skipMemoryCache(true);
                            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                            requestOptions = requestOptions.placeholder(R.drawable.ic_sync);
                            requestOptions = requestOptions.fitCenter();

                            Glide.with(mContext)
                                .asBitmap()
                                .load(photoTumblrUrl)
                                .apply(requestOptions)
                                .into(((PostViewHolder) holder).thumbnailView);
                        } else {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions = requestOptions.error(R.drawable.ic_warning);
                            requestOptions = requestOptions.placeholder(R.drawable.ic_sync);
                            requestOptions = requestOptions.skipMemoryCache(false);
                            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                            requestOptions = requestOptions.fitCenter();

                            Glide.with(mContext)
                                .load(photoTumblrUrl)
                                .apply(requestOptions)
                                .into(((PostViewHolder) holder).thumbnailView);
                        }
                    } else if (post.getMediaType().equals(Constants.TYPE_VIDEO)) {

                        // Supported videos get the play icon overlay; unsupported ones only show
                        // their thumbnail.
                        boolean isUnsupportedVideoType = ((UnitVideoPost) post).isUnsupportedVideoType;

                        if (!isUnsupportedVideoType) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions = requestOptions.fitCenter();
                            requestOptions = requestOptions.skipMemoryCache(false);
                            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                            requestOptions = requestOptions.error(R.drawable.ic_warning);

                            // Loads into a custom target instead of the view so the bitmap can go
                            // into the off-screen placeholder and sit under the play icon.
                            Glide.with(mContext)
                                .asBitmap()
                                .apply(requestOptions)
                                .load(photoTumblrUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    // A holder rebound to another post meanwhile keeps that post's
                                    // thumbnail.
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (((PostViewHolder) holder).getAdapterPosition() == position) {
                                            ((PostViewHolder) holder).photoPlaceholderView.setImageBitmap(resource);
                                            ((PostViewHolder) holder).showPlayerSymbol();
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // Only the placeholder receives the error drawable;
                                        // thumbnailView is not changed here.
                                        if (((PostViewHolder) holder).getAdapterPosition() == position) {
                                            ((PostViewHolder) holder).photoPlaceholderView.setImageDrawable(errorDrawable);
                                        }
                                    }
                                });

                        } else {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions = requestOptions.fitCenter();
                            requestOptions = requestOptions.skipMemoryCache(false);
                            requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                            requestOptions = requestOptions.error(R.drawable.ic_warning);

                            Glide.with(mContext)
                                .load(photoTumblrUrl)
                                .apply(requestOptions)
                                .into(((PostViewHolder) holder).thumbnailView);

                        }
                    }
                } else {
                    Glide
                        .with(mContext)
                        .load(R.drawable.ic_warning)
                        .into(((PostViewHolder) holder).thumbnailView);
                }

            } else if (listData.get(position) instanceof DownloadMedia) {
                DownloadMedia post = (DownloadMedia) listData.get(position);
                // Only photo and video downloads are drawn; any other type leaves the holder as it
                // was.
                if (post.getType() == DownloadMedia.TYPE.PHOTO) {

                    PostViewHolder pvh = (PostViewHolder) holder;

                    ((PostViewHolder) holder).thumbnailView.setOnClickListener(new View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(View view) {
                                                                                       String clsName = mContext.getClass().getSimpleName();

                                                                                       if (clsName.equals(GalleryActivity.class.getSimpleName())) {
                                                                                           ((GalleryActivity) mContext).openPager(((PostViewHolder) holder).getAdapterPosition());
                                                                                       }
                                                                                   }
                                                                               }
                    );

                    // Joins the current account's photo folder with the stored file name, e.g.
                    // folder /d/photos and image a.jpg give /d/photos/a.jpg, and Glide reads it
                    // through a file Uri.
                    String folderPath = TumblrFavoritesApplication.getPhotoDownloadFolder(mAccountManager.getCurrentAccountName());
                    Uri uri = Uri.fromFile(new File(folderPath + File.separator + post.getImage()));

                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions = requestOptions.fitCenter();
                    requestOptions = requestOptions.skipMemoryCache(false);
                    requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                    requestOptions = requestOptions.error(R.drawable.ic_warning);

                    Glide.with(mContext)
                        .load(uri)
                        .apply(requestOptions)
                        .into(pvh.thumbnailView);

                } else if (post.getType() == DownloadMedia.TYPE.VIDEO) {

                    PostViewHolder pvh = (PostViewHolder) holder;

                    ((PostViewHolder) holder).thumbnailView.setOnClickListener(new View.OnClickListener() {
                                                                                   @Override
                                                                                   public void onClick(View view) {
                                                                                       String clsName = mContext.getClass().getSimpleName();

                                                                                       if (clsName.equals(GalleryActivity.class.getSimpleName())) {
                                                                                           ((GalleryActivity) mContext).openPager(((PostViewHolder) holder).getAdapterPosition());
                                                                                       }
                                                                                   }
                                                                               }
                    );

                    String folderPath = TumblrFavoritesApplication.getVideoDownloadFolder(mAccountManager.getCurrentAccountName());
                    // The frame is decoded synchronously during binding rather than through Glide,
                    // and createVideoThumbnail returns null when the file can't be read as a
                    // video.
                    Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(folderPath + File.separator + post.getImage(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    pvh.photoPlaceholderView.setImageBitmap(bmThumbnail);
                    pvh.showPlayerSymbol();
                }
            }

        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);

            // The spinner is tinted red for the Tumblr v2 API and yellow for any other API
            // setting; MULTIPLY blends the colour into the existing drawable.
            if (!mAppStateMgr.getUseAPI().equals(Constants.API_TUMBLR_V2)) {
                ((ProgressViewHolder) holder).
                    progressBar.
                    getIndeterminateDrawable().
                    setColorFilter(mContext.getResources().getColor(R.color.progressbar_yellow), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                ((ProgressViewHolder) holder).
                    progressBar.
                    getIndeterminateDrawable().
                    setColorFilter(mContext.getResources().getColor(R.color.progressbar_red), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Forwards to the registered listener, if any.
     */
    public void onLoadMore() {
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void setLoaded() {
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

}
