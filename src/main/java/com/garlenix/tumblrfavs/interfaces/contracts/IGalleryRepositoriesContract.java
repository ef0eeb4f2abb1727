/*
 * Groups the gallery screen's contracts: a View that shows posts, likes, downloads and follow
 * results; a Presenter the View calls to request posts, like or dislike, download and follow; and
 * three callback sets through which blog-post, likes and downloads repositories report back. The
 * contract fixes no call order; it only shapes what each side passes. Post lists travel with a
 * loadedAll flag, and like, dislike and like-error results carry the blog name and post id, so a
 * receiver can match a result to the post it concerns.
 */
package com.garlenix.tumblrfavs.interfaces.contracts;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.adapters.DownloadMedia;
import com.garlenix.tumblrfavs.exceptions.GalleryException;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.utils.PermissionChecker;

import java.io.File;
import java.util.List;

public interface IGalleryRepositoriesContract {

    //----------------------------------------------------------------------------------------------
    // View Interface
    //----------------------------------------------------------------------------------------------
    interface View {
        void handleGalleryException(GalleryException exc);
        void updateDownloads(List<DownloadMedia> downloads);
        /**
         * Gets the post list together with three separate flags, forceRefresh, fromCache and
         * loadedAll, so each of those states reaches the View independently of the others.
         */
        void showLikes(boolean forceRefresh, List<UnitPost> posts, boolean fromCache, boolean loadedAll);
        void postsLoaded(List<UnitPost> posts, boolean loadedAll);
        void followActionFinished(boolean following, BlogElement blog);
        void downloadSuccess(File uri);
        /**
         * The View supplies its PermissionChecker; IDownloaderCallback declares the same getter.
         */
        PermissionChecker getPermissionChecker();
    }

    //----------------------------------------------------------------------------------------------
    // Posts Callbacks used by Posts Repository
    //----------------------------------------------------------------------------------------------
    interface BlogPostsCallbacks {
        void postsLoaded(List<UnitPost> posts, boolean loadedAll);
        /**
         * Besides the blog name and the error, a failure carries a switchedToApi string, so the
         * receiver can see which API the request moved to.
         */
        void loadPostInfoFailed(String blogName, Exception error, String switchedToApi);

        /**
         * Follow results come back through the posts callbacks, in the same set as post loading,
         * with the followed state and the BlogElement.
         */
        void followingBlog(boolean following, BlogElement blog);
        void followActionFailed(Exception error);
    }

    //----------------------------------------------------------------------------------------------
    // Likes Callbacks used by Likes Repository
    //----------------------------------------------------------------------------------------------
    interface LikesCallbacks {
        /**
         * The forceRefresh flag of the request comes back with the loaded posts.
         */
        void likesLoaded(boolean forceRefresh, List<UnitPost> posts);
        /**
         * Carries the blog name and post id of the failed request, with its status code.
         */
        void likesLoadingError(String blogName, long postId, int statusCode);

        /**
         * Only liked carries a fromCache flag; disliked has no such flag.
         */
        void liked(String blogName, long postId, List<UnitPost> posts, boolean fromCache);
        void disliked(String blogName, long postId, List<UnitPost> posts);
    }

    //----------------------------------------------------------------------------------------------
    // Callbacks used by Downloads Repository
    //----------------------------------------------------------------------------------------------
    interface DownloadsCallbacks {
        void downloadsLoaded(List<DownloadMedia> downloads);
        /**
         * Unlike likesLoadingError, a downloads error carries only a status code, with no blog
         * name or post id.
         */
        void downloadsLoadingError(int statusCode);

        void downloadSuccess(File uri);
        void downloadError(Constants.DOWNLOAD_ERROR_TYPE code);
    }


    //----------------------------------------------------------------------------------------------
    // Presenter Interface
    //----------------------------------------------------------------------------------------------
    interface Presenter {
        /**
         * Posts are requested by blog name plus an int offset, so further pages are asked for by
         * raising the offset.
         */
        void requestPosts(String blogName, int offset);
        void likePost(UnitPost post);
        void dislikePost(UnitPost post);
        /**
         * The only Presenter method that answers directly; every other one returns void and so
         * gives the caller no result.
         */
        boolean isLiked(UnitPost post);
        /**
         * The clear flag is the single parameter a likes refresh takes.
         */
        void refreshLikes(boolean clear);
        void downloadPosts(List<UnitPost> posts);
        void downloadPost(UnitPost post);
        void followBlog(boolean follow, String blogName);
    }
}
