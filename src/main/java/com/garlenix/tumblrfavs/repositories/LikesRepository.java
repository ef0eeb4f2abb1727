/*
 * Keeps the current account's liked posts in memory, as an ordered list plus a map from post key
 * to thumbnail URL, and publishes them through LiveData. The posts come either from the local
 * favorites table or page by page from the Tumblr API. getLikes and refreshLikes start a
 * GetLikesAsyncTask that resets this state and then either reads the database and posts the whole
 * list in onPostExecute, or clears stored favorites and requests pages whose likes callback
 * appends, stores and chains to the next page. likePost and dislikePost send a one-element list to
 * the API with this repository as callback. liked and disliked then update the list, map, unique
 * count, database and account like count, and notify the presenter callback if one is set.
 */
package com.garlenix.tumblrfavs.repositories;

import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.GalleryException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.ILikedCallback;
import com.garlenix.tumblrfavs.interfaces.contracts.IGalleryRepositoriesContract;
import com.garlenix.tumblrfavs.models.PostKey;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.persistence.Favorite;
import com.garlenix.tumblrfavs.rtdb.RtDbFacade;
import com.garlenix.tumblrfavs.tasks.LikeBlogPost;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Implements ILikedCallback so like and dislike results from the API come back here; they reach
 * the presenter only after setPresenterCallback has been called.
 */
public class LikesRepository implements ILikedCallback {

    private static final String LOGTAG = LikesRepository.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final TumblrApiManager mTumblrAPIManager;
    /**
     * On the database path this receives the full list via setValue; on the Tumblr path it
     * receives only each page's new posts via postValue.
     */
    private final MutableLiveData<List<UnitPost>> mLikedPostData = new MutableLiveData<>();
    private final MutableLiveData<GalleryException> mExceptionData = new MutableLiveData<>();
    private IGalleryRepositoriesContract.LikesCallbacks mPresenterCallback;
    private final AppStateManager mAppStateManager;
    private final AppDatabase mAppDataBase;
    /**
     * Paging state from the most recently received page; both are reset to false and 0 at the
     * start of each load.
     */
    private boolean mHasMore;
    private int mOffset;
    /**
     * Synchronized wrappers guard single calls only, so iterating the list must hold its lock, as
     * disliked and liked do.
     */
    private Map<PostKey, String> mLikedPostsMap = Collections.synchronizedMap(new HashMap<>());
    private List<UnitPost> mLikedPosts = Collections.synchronizedList(new ArrayList<>());

    /**
     * Stored as the account's like count: set from the map size after a database load, from
     * totalUniquePosts when the last Tumblr page arrives, and moved by one on each like or
     * dislike.
     */
    private int mUniquePostCnt = 0;
    private FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();

    @Inject
    public LikesRepository(AppStateManager appStateManager, AccountManager accountManager, TumblrApiManager tumblrApiManager, AppDatabase appDatabase) {
        mAccountManager = accountManager;
        mTumblrAPIManager = tumblrApiManager;
        mAppStateManager = appStateManager;
        mAppDataBase = appDatabase;
    }

    /**
     * Checks if current user likes need to be refreshed from Tumblr API based on last refresh and rc app setting.
     */
    private boolean likesNeedUpdate() {
        boolean retVal = false;
        long now = System.currentTimeMillis();
        final long accountLastFavoritesUpdate = mAccountManager.getAccountLastFavoritesUpdate(mAccountManager.getCurrentAccountName());
        // The interval in minutes is read from remote config under the key held in a string
        // resource.
        long refreshAfterMinutes = mRemoteConfig.getLong(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_refresh_likes_after_min));
        long refreshAfterMinutesInMillisecs = TimeUnit.MINUTES.toMillis(refreshAfterMinutes);
        // For example, with 60 minutes the window is 3,600,000 ms, so an update is needed once now
        // exceeds the last update time plus 3,600,000.
        if (now - refreshAfterMinutesInMillisecs > accountLastFavoritesUpdate) {
            Log.d(LOGTAG, "Likes needs update. Refresh interval hit.");
            retVal = true;
        }
        return retVal;
    }

    /**
     * Does nothing when there is no current account.
     */
    private void updateAccountLikeCount(int likeCount) {
        final Account account = mAccountManager.getCurrentAccount();
        if (account != null) {
            account.likeCount = likeCount;
            mAccountManager.saveAccount(account);
        }
    }

    public void clearLikes(final String userName) {
        // The delete runs on its own thread, so it may still be running after this method returns
        // and after the account count is reset below.
        new Thread(()-> {
                mAppDataBase.favoriteDao().deleteFavorites(userName);
                Log.d(LOGTAG, "Favorites of user " + userName + " cleared");
        }).start();

        Account account = mAccountManager.getCurrentAccount();

        if (account != null) {
            account.likeCount = 0;
            mAccountManager.saveAccount(account);
        }
    }

    public void deleteLikes(final String userName, final List<UnitPost> posts) {
        // Removes each post's row by user, blog name and post id, off the calling thread.
        new Thread(() -> {
                for (UnitPost post : posts) {
                    mAppDataBase.favoriteDao().deleteFavorite(userName, post.getBlogName(), post.getId());
                }
        }).start();
    }

    public void dislikePost(UnitPost post) {
        List<UnitPost> posts = new ArrayList<>();
        posts.add(post);
        // The API takes a list, so the single post is wrapped; its result returns through this
        // repository's callback methods.
        mTumblrAPIManager.getTumblrV2Api().dislikePost(posts, this);
    }

    /**
     * Callback that is called after a post has been disliked successfully via tumblr api manager
     */
    @Override
    public void disliked(String blogName, long postId, List<UnitPost> posts) {
        final String currentUserName = mAccountManager.getCurrentAccountName();

        // In-memory removal happens only when all posts share one id and the first is currently
        // liked; then every list entry with that blog name and id is removed and the count drops
        // by one.
        if (posts != null && LikeBlogPost.postsHaveSameId(posts)){
            if (isLiked(posts.get(0))) {
                synchronized (mLikedPosts) {
                    for(Iterator<UnitPost> iterator = mLikedPosts.iterator(); iterator.hasNext(); ) {
                        UnitPost post = iterator.next();
                        if (post.getBlogName().equals(blogName) && post.getId() == postId) {
                            iterator.remove();
                        }
                    }
                }
                PostKey keyToRemove = PostKey.getPostKey(posts.get(0));
                mLikedPostsMap.remove(keyToRemove);
                mUniquePostCnt--;
            }
        }
        // The database delete and the account count update run even when the in-memory check above
        // did not match.
        deleteLikes(currentUserName, posts);
        updateAccountLikeCount(mUniquePostCnt);

        if (this.mPresenterCallback != null) {
            this.mPresenterCallback.disliked(blogName, postId, mLikedPosts);
        }
    }

    public LiveData<List<UnitPost>> getLikes() {

        new GetLikesAsyncTask(false).execute();

        return mLikedPostData;
    }

    public LiveData<GalleryException> getLikesException() {
        return  mExceptionData;
    }

    /**
     * Returns true if the post is liked and its thumbnail url matches the stored one
     */
    public boolean isLiked(UnitPost postDetails) {
        // A post counts as liked only if its key is in the map and the stored thumbnail URL equals
        // its own; the same key with a different thumbnail URL returns false.
        boolean retVal = false;
        PostKey key = PostKey.getPostKey(postDetails);
        String likedPostValue = mLikedPostsMap.get(key);
        if (likedPostValue != null) {
            if (likedPostValue.equals(postDetails.getThumbnailUrl())) {
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    public void likeOperationFailed(String blogName, long postId, int errorCode) {
        if (this.mPresenterCallback != null) {
            this.mPresenterCallback.likesLoadingError(blogName, postId, errorCode);
        }
    }

    public void likePost(UnitPost post) {
        List<UnitPost> posts = new ArrayList<>();
        posts.add(post);
        mTumblrAPIManager.getTumblrV2Api().likePost(posts, this);
    }

    @Override
    public void liked(String blogName, long postId, List<UnitPost> posts) {
        final String currentUserName = mAccountManager.getCurrentAccountName();

        if (posts != null && LikeBlogPost.postsHaveSameId(posts)){
            mLikedPostsMap.put(PostKey.getPostKey(posts.get(0)), posts.get(0).getThumbnailUrl());
            // Inserting at index 0 from last to first keeps the posts' own order at the head:
            // adding [a, b] to [x] gives [b, x] and then [a, b, x].
            for (int i = posts.size() - 1; i >= 0; i--) {
                mLikedPosts.add(0,posts.get(i));
            }
            mUniquePostCnt++;
        }
        // mark the posts with the liked id as liked
        if (mLikedPosts != null) {
            // Every entry with a matching id is flagged, older ones included, and each is reported
            // to RtDbFacade when a user name is known; blog name is not compared here.
            synchronized (mLikedPosts) {
                for (int index = 0; index < mLikedPosts.size(); index++) {
                    if (mLikedPosts.get(index) != null && mLikedPosts.get(index).getId().equals(postId)) {
                        mLikedPosts.get(index).liked = Boolean.TRUE;
                        if (currentUserName != null) {
                            RtDbFacade.getInstance().onPostLike(currentUserName, mLikedPosts.get(index));
                        }
                    }
                }
            }
        }

        // Passing true shifts the stored positions so these posts take positions from 0, matching
        // their place at the head of the list.
        storeLikes(currentUserName, posts, true);
        updateAccountLikeCount(mUniquePostCnt);

        if (this.mPresenterCallback != null) {
            this.mPresenterCallback.liked(blogName, postId, mLikedPosts, true);
        }
    }

    public void refreshLikes(boolean loadAllPosts) {
        Log.d(LOGTAG, "Refreshing likes");
        new GetLikesAsyncTask(loadAllPosts).execute();
    }

    /**
     * Only logs the paging state; further pages are requested inside GetLikesAsyncTask.likes.
     */
    public void requestNextLikes() {
        Log.d(LOGTAG, "Loading next likes with mOffset=" + mOffset + " mHasMore=" + mHasMore);
    }

    public void setPresenterCallback(IGalleryRepositoriesContract.LikesCallbacks presenterCallback) {
        this.mPresenterCallback = presenterCallback;
    }

    /**
     * Runs on its own thread. With refreshOrderNumbers, all rows are deleted and reinserted
     * shifted by posts.size(): three rows at 0 to 2 with two new posts become 2 to 4, and the new
     * posts take 0 and 1. Without it, new positions continue from the current counter.
     */
    public void storeLikes(final String userName, final List<UnitPost> posts, final boolean refreshOrderNumbers) {
        new Thread(() -> {
            int favoritesCounter = mAppDataBase.favoriteDao().getFavoritesCounter(userName);
            Favorite currentDBFav;

            if (refreshOrderNumbers) {
                favoritesCounter = 0;
                // get all favorites from db
                final List<Favorite> allFavorites = mAppDataBase.favoriteDao().getAllFavorites(userName);
                // clear all favorites from db, they'll be restored with shifted positions
                mAppDataBase.favoriteDao().deleteFavorites(userName);
                // shift all saved favorites positions by posts length
                // so the new favorites can take the positions from 0 on
                for (Favorite favDetails : allFavorites) {
                    // A failing row is logged and skipped so the remaining rows are still
                    // reinserted.
                    try {
                        favDetails.setPosition(favDetails.getPosition() + posts.size());
                        mAppDataBase.favoriteDao().insert(favDetails);
                    } catch (Exception ex) {
                        Log.e(LOGTAG, "Exception occurred when updating favorites table: " + ex.getMessage());
                    }
                }
            }
            for (UnitPost post : posts) {
                try {
                    // A post is inserted only when no row exists for this user, blog, id and
                    // position, and the counter advances only after an insert.
                    currentDBFav = mAppDataBase.favoriteDao().getFavorite(userName, post.getBlogName(), post.getId(), favoritesCounter);
                    if (currentDBFav == null) {
                        mAppDataBase.favoriteDao().insert(new Favorite(userName, post, favoritesCounter));
                        favoritesCounter++;
                    }
                } catch (Exception ex) {
                    Log.e(LOGTAG, "Exception occurred when inserting favorite (userName=" + userName + " blogName=" + post.blogName + " postId=" + post.id + ")into favorites table: " + ex.getMessage());
                }
            }
        }).start();
    }

    /**
     * Receives paged results: likes gets one page with its offset and whether more remain, and
     * retrieveLikesFailed gets the error code for a failed page.
     */
    public interface ILikeLoader {
        void likes(List<UnitPost> posts, int totalUniquePosts, String userName, int offset, boolean hasMore);
        void retrieveLikesFailed(String blogName, long offset, int errorCode);
    }

    /**
     * Serves as both the background loader and the page callback, so each load keeps its own
     * mUpdateInfo.
     */
    private class GetLikesAsyncTask extends AsyncTask<Void, Void, Boolean> implements ILikeLoader {

        boolean mUpdateInfo;
        boolean mLoadAll;

        /**
         * When updateInfo is true, a load from Tumblr is forced whatever the refresh interval or
         * database state.
         */
        GetLikesAsyncTask(boolean updateInfo) {
            this.mUpdateInfo = updateInfo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean loadingFromTumblr = false;  // true if likes are loaded from tumblr api, false if from local db

            final String accountName = mAccountManager.getCurrentAccountName();

            // With no current account nothing is reset or loaded, and false is returned, so
            // onPostExecute posts the list unchanged.
            if (accountName != null) {

                // Resetting before either path makes the duplicate checks through isLiked start
                // from an empty map.
                mUniquePostCnt = 0;
                mOffset = 0;
                mHasMore = false;
                mLikedPosts.clear();
                mLikedPostsMap.clear();

                int favoritesCounter = mAppDataBase.favoriteDao().getFavoritesCounter(accountName);

                // Tumblr is used when forced, when the refresh interval has passed, or when the
                // table holds no favorites for the account.
                if (mUpdateInfo || likesNeedUpdate() || favoritesCounter == 0) {
                    Log.d(LOGTAG, "Loading all likes from Tumblr");
                    loadingFromTumblr = true;
                    clearLikes(accountName);
                    loadLikes(accountName, mOffset);
                } else {    // likes are not updated from Tumblr each time. Load from local db instead
                    final List<Favorite> dbFavorites = mAppDataBase.favoriteDao().getAllFavorites(accountName);
                    if (dbFavorites != null && dbFavorites.size() > 0) {
                        Log.d(LOGTAG, "Loaded favorites from db for user " + accountName + ": favoriteCnt=" + dbFavorites.size());
                        for (Favorite dbFavDetails : dbFavorites) {
                            UnitPost dbFavInfo = dbFavDetails.getPostData();
                            final PostKey postKey = PostKey.getPostKey(dbFavInfo);

                            // Rows whose key and thumbnail URL are already in the map are logged
                            // and skipped, so the list holds one entry per key.
                            if (isLiked(dbFavInfo)) {
                                Log.d(LOGTAG, "Duplicate favorite in  db table for account " + accountName + ": key=" + postKey.toString() + " position=" + dbFavDetails.getPosition()
                                        + " blogName=" + dbFavDetails.getBlogName() + " postId=" + dbFavDetails.getPostId() + " url=" + dbFavInfo.getThumbnailUrl());
                            } else {
                                mLikedPosts.add(dbFavInfo);
                                mLikedPostsMap.put(postKey, dbFavInfo.getThumbnailUrl());
                            }
                        }
                    }
                    mUniquePostCnt = mLikedPostsMap.size();
                }
            }
            return loadingFromTumblr;
        }

        @Override
        protected void onPostExecute(Boolean loadingFromTumblr) {
            // On the Tumblr path the data is posted page by page from likes instead.
            if (!loadingFromTumblr) {
                // all likes retrieved from db, post data
                mLikedPostData.setValue(mLikedPosts);
            }
        }

        @Override
        public void likes(List<UnitPost> posts, int totalUniquePosts, String userName, int offset, boolean hasMore) {
            Log.d(LOGTAG, "Received likes offset=" + offset + " hasMore=" + hasMore);

            mHasMore = hasMore;
            mOffset = offset;

            final List<UnitPost> newPostsData = new ArrayList<>();

            if (posts!=null) {
                for (UnitPost newPostData : posts) {
                    // Posts already in the map with the same thumbnail URL are dropped, so
                    // repeated pages add nothing twice.
                    if (!isLiked(newPostData)) {
                        mLikedPostsMap.put(PostKey.getPostKey(newPostData), newPostData.getThumbnailUrl());
                        newPostsData.add(newPostData);
                    }
                }
                mLikedPosts.addAll(newPostsData);
                // postValue can be called from any thread; only this page's new posts are
                // delivered.
                mLikedPostData.postValue(newPostsData);
            }

            // While more pages remain, this page's new posts are stored and the next request
            // starts one page size further on; once none remain, the final count comes from
            // totalUniquePosts.
            if (mHasMore) {
                if (newPostsData.size() > 0) {
                    storeLikes(userName, newPostsData, /*refreshOrderNumbers=*/false); // store current offset likes data
                }
                loadLikes(userName, mOffset + Constants.LIKE_POST_PAGE_SIZE);
            } else {
                // load likes finished
                mUniquePostCnt = totalUniquePosts;
                updateAccountLikeCount(mUniquePostCnt);
            }
        }

        @Override
        public void retrieveLikesFailed(String name, long offset, int code) {
            if (LikesRepository.this.mPresenterCallback != null) {
                LikesRepository.this.mPresenterCallback.likesLoadingError(name, offset, code);
            }
        }

        private void loadLikes(String userName, long offset) {
            long now = System.currentTimeMillis();
            // The timestamp is recorded when each page is requested, so likesNeedUpdate measures
            // from the latest request.
            mAccountManager.setAccountLastFavoritesUpdate(userName, now);
            Log.d(LOGTAG,"Loading all likes for user " + userName + " -> offset=" + offset);
            mTumblrAPIManager.getTumblrV2Api().loadLikes(userName, offset, this);
        }
    }
}
