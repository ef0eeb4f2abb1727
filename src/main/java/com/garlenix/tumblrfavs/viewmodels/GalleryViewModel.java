/*
 * Connects one gallery screen, which shows likes, downloads or a blog's posts, to the gallery,
 * likes and downloads repositories. It also acts as the callback target for all three. Actions
 * from the view go to a repository, and the repository reports back through the callback methods
 * here. Those methods pass results on to the view, wrap failures in GalleryException, and
 * broadcast like and dislike outcomes as Intents through the application context. init must run
 * before any action or callback, because the constructor leaves the view, the gallery type and
 * every LiveData field null.
 */
package com.garlenix.tumblrfavs.viewmodels;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.DownloadMedia;
import com.garlenix.tumblrfavs.exceptions.GalleryException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.contracts.IGalleryRepositoriesContract;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.DownloadsRepository;
import com.garlenix.tumblrfavs.repositories.GalleryRepository;
import com.garlenix.tumblrfavs.repositories.LikesRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.utils.PermissionChecker;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

public class GalleryViewModel extends ViewModel implements  IGalleryRepositoriesContract.BlogPostsCallbacks,
                                                    IGalleryRepositoriesContract.DownloadsCallbacks,
                                                    IGalleryRepositoriesContract.LikesCallbacks,
                                                    IGalleryRepositoriesContract.Presenter {
    private static final String LOGTAG = "GalleryViewModel";
    private final DownloadsRepository mDownloadRepository;
    private final GalleryRepository mGalleryRepository;
    private final AccountManager mAccountManager;
    private final LikesRepository mLikesRepository;
    private final TumblrKeyStore mKeyStore;
    /**
     * Set only by init. Callbacks use it without a null check, so a callback that arrives before
     * init throws NullPointerException.
     */
    private IGalleryRepositoriesContract.View mView;

    /**
     * Checked by init to choose the startup load, and by the like callbacks to decide whether to
     * refresh the view. Any value other than LIKES suppresses those refreshes.
     */
    private GALLERY_TYPE mGalleryType;
    private LiveData<TumblrKey> mActiveKey;
    private LiveData<List<UnitPost>> mLikedPosts;
    /**
     * Assigned only when init runs with LIKES, so getGalleryException returns null for DOWNLOADS
     * and BLOG galleries.
     */
    private LiveData<GalleryException> mExceptionData;

    @Inject
    public GalleryViewModel(
            AccountManager accountManager,
            GalleryRepository galleryRepository,
            LikesRepository likesRepository,
            DownloadsRepository downloadRepository,
            TumblrKeyStore keyStore
    ) {
        mAccountManager = accountManager;
        mDownloadRepository = downloadRepository;
        mGalleryRepository = galleryRepository;
        mLikesRepository   = likesRepository;
        mKeyStore = keyStore;
    }

    /**
     * Every like or dislike result is broadcast app-wide, whatever the gallery type, so other
     * screens can update. The blog name and post id travel as Intent extras under the keys defined
     * in Constants.
     */
    private void sendMessageLikeOperation(String action, String blogName, long postId) {
        Context context = TumblrFavoritesApplication.getAppContext();
        Intent liked = new Intent(action);
        liked.putExtra(Constants.INTENT_EXTRA_BLOG_NAME, blogName);
        liked.putExtra(Constants.INTENT_EXTRA_POST_ID, postId);
        context.sendBroadcast(liked);
    }

    @Override
    public void dislikePost(UnitPost post) {
        mLikesRepository.dislikePost(post);
    }

    @Override
    public void disliked(String blogName, long postId, List<UnitPost> currentLikes) {
        sendMessageLikeOperation(Constants.MSG_ACTION_DISLIKED, blogName, postId);
    }

    @Override
    public void downloadError(Constants.DOWNLOAD_ERROR_TYPE downloadErrorType) {
        mView.handleGalleryException(new GalleryException(Constants.DOWNLOAD_FAILED, downloadErrorType));
    }

    @Override
    public void downloadPost(UnitPost post) {
        // The view's permission checker is fetched on each call, which requires init to have set
        // mView.
        mDownloadRepository.downloadPost(post, mView.getPermissionChecker());
    }

    @Override
    public void downloadPosts(List<UnitPost> posts) {
        mDownloadRepository.downloadPosts(posts, mView.getPermissionChecker());
    }

    @Override
    public void downloadSuccess(File mediaFile) {
        mView.downloadSuccess(mediaFile);
    }

    @Override
    public void downloadsLoaded(List<DownloadMedia> downloadedMedias) {
        mView.updateDownloads(downloadedMedias);
    }

    /**
     * The error code is not examined, and every failure to load downloads is reported as
     * PERMISSIONS_NOT_GRANTED.
     */
    @Override
    public void downloadsLoadingError(int errorCode) {
        mView.handleGalleryException(new GalleryException(Constants.PERMISSIONS_NOT_GRANTED));
    }

    @Override
    public void followActionFailed(Exception e) {
        mView.handleGalleryException(new GalleryException(Constants.FOLLOW_BLOG_FAILED, e));
    }

    @Override
    public void followBlog(boolean follow, String blogName) {
        mGalleryRepository.triggerFollowAction(follow, blogName);
    }

    @Override
    public void followingBlog(boolean follow, BlogElement blogElement) {
        mView.followActionFinished(follow, blogElement);
    }

    public LiveData<TumblrKey> getActiveKey() {
        return mActiveKey;
    }

    public String getCurrentAPI() {
        return mGalleryRepository.getCurrentAPI();
    }

    public LiveData<GalleryException> getGalleryException() {
        return mExceptionData;
    }

    public LiveData<List<UnitPost>> getLikes() {
        return mLikedPosts;
    }

    @Override
    public boolean isLiked(UnitPost post) {
        return mLikesRepository.isLiked(post);
    }

    @Override
    public void likePost(UnitPost post) {
        mLikesRepository.likePost(post);
    }

    /**
     * Broadcasts first. Then, only in a likes gallery, the view is redrawn with the repository's
     * current likes, hasMoreResults forced to true, and the caller's clear flag.
     */
    @Override
    public void liked(String blogName, long postId, List<UnitPost> currentLikes, boolean clear) {
        sendMessageLikeOperation(Constants.MSG_ACTION_LIKED, blogName, postId);
        if (mGalleryType == GALLERY_TYPE.LIKES) {
            mView.showLikes(true, currentLikes, clear, false);
        }
    }

    @Override
    public void likesLoaded(boolean hasMoreResults, List<UnitPost> result) {
        if (mGalleryType == GALLERY_TYPE.LIKES) {
            mView.showLikes(hasMoreResults, result, false, false);
        }
    }

    /**
     * A null blog name means the likes list itself failed, which is reported as
     * LIKES_RETRIEVAL_FAILED. With a blog name and a positive post id, errorCode itself becomes
     * the exception code. With a blog name and a post id of 0 or less, nothing is reported. For
     * example, ("someblog", 0, code) is dropped.
     */
    @Override
    public void likesLoadingError(String blogName, long postId, int errorCode) {
        if (blogName == null) {
                mView.handleGalleryException(new GalleryException(Constants.LIKES_RETRIEVAL_FAILED, blogName, postId, errorCode));
        }
        else if (postId > 0) {
                mView.handleGalleryException(new GalleryException(errorCode, blogName, postId, errorCode));
        }
    }

    @Override
    public void loadPostInfoFailed(String error, Exception e, String apiVersion) {
        GalleryException galleryException = new GalleryException(Constants.BLOGPOSTS_RETRIEVAL_FAILED, e);
        // Records which API version the repository reported with the failure, so the view can tell
        // which API was in use.
        galleryException.setSwitchedToAPI(apiVersion);
        mView.handleGalleryException(galleryException);
    }

    @Override
    public void postsLoaded(List<UnitPost> posts, boolean hasMoreResults) {
        mView.postsLoaded(posts, hasMoreResults);
    }

    @Override
    public void refreshLikes(boolean reset) {
        mLikesRepository.refreshLikes(reset);
    }
    /**
     * The callbacks are registered on all three repositories before anything is requested, so
     * results from the downloads load started below always have a receiver. DOWNLOADS loads stored
     * media immediately. LIKES only wires up the exception LiveData and leaves fetching to
     * refreshLikes or requestNextLikes. BLOG waits for requestPosts. Calling init again replaces
     * the view and the gallery type.
     */
    public void init(IGalleryRepositoriesContract.View view, GalleryViewModel.GALLERY_TYPE galleryType, PermissionChecker permissionChecker) {

        mView = view;
        mGalleryType = galleryType;
        mGalleryRepository.setPresenterCallback(this);
        mDownloadRepository.setPresenterCallback(this);
        mLikesRepository.setPresenterCallback(this);

        // Read for every gallery type, so getLikes and getActiveKey are non-null after init even
        // for downloads or blog galleries.
        mLikedPosts = mLikesRepository.getLikes();
        mActiveKey  = mKeyStore.getActiveKey();

        if (mGalleryType == GalleryViewModel.GALLERY_TYPE.DOWNLOADS) {
            mDownloadRepository.getDownloadedMediaFiles(permissionChecker);
        } else if (mGalleryType == GALLERY_TYPE.BLOG) {
            // Blog posts are requested separately through requestPosts
        } else if (mGalleryType == GALLERY_TYPE.LIKES) {
            mExceptionData = mLikesRepository.getLikesException();
        }
    }

    public void requestNextLikes() {
        mLikesRepository.requestNextLikes();
    }

    @Override
    public void requestPosts(String blogName, int offset) {
        mGalleryRepository.requestPosts(blogName, offset);
    }

    /**
     * Selects both the startup work done in init and whether like results are shown in the view.
     */
    public enum GALLERY_TYPE {
        LIKES,
        DOWNLOADS,
        BLOG
    }
}
