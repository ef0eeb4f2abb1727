/*
 * Loads a blog's posts one page at a time for a presenter, and relays follow and unfollow results
 * to it. requestPosts saves the blog and offset and asks the current API. On failure,
 * loadPostInfoFailed steps from SRV to V1 to V2, waiting a second and requesting the same page at
 * each step. After V2 fails, it resets to SRV and reports null as the next API. A success does not
 * reset mCurrentAPI, so later pages stay on whichever API last got through.
 */
package com.garlenix.tumblrfavs.repositories;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IFollowBlogCallback;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.interfaces.contracts.IGalleryRepositoriesContract;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.rtdb.RtDbFacade;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class GalleryRepository implements IPostInfoCallback, IFollowBlogCallback {
    private final AccountManager mAccountManager;
    private final TumblrApiManager mTumblrAPIManager;
    private static final String LOGTAG = "GalleryRepository";
    private String mCurrentBlog;
    private String mCurrentAPI;
    private int mOffset;
    /**
     * Must be set with setPresenterCallback before any request or follow action, because every
     * callback dereferences it.
     */
    private IGalleryRepositoriesContract.BlogPostsCallbacks mPresenterCallback;

    @Inject
    public GalleryRepository(AccountManager accountManager, TumblrApiManager tumblrApiManager) {
        mAccountManager = accountManager;
        mTumblrAPIManager = tumblrApiManager;
        mCurrentAPI = Constants.API_TUMBLR_SRV;
    }

    public void setPresenterCallback(IGalleryRepositoriesContract.BlogPostsCallbacks callback) {
        mPresenterCallback = callback;
    }

    @Override
    public void loadPostInfoFailed(Exception exception) {
        // For example, a first failure on SRV switches to V1, tells the presenter V1 is next, then
        // retries the same blog and offset.
        if (mCurrentAPI.equals(Constants.API_TUMBLR_SRV)) {
            mCurrentAPI = Constants.API_TUMBLR_V1;
            mPresenterCallback.loadPostInfoFailed(mCurrentBlog, exception, Constants.API_TUMBLR_V1);
            try {
                // Blocks whichever thread delivered the failure for one second before the retry.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestPosts(mCurrentBlog, mOffset);
        } else if (mCurrentAPI.equals(Constants.API_TUMBLR_V1)) {
            mCurrentAPI = Constants.API_TUMBLR_V2;
            mPresenterCallback.loadPostInfoFailed(mCurrentBlog, exception, Constants.API_TUMBLR_V2);
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestPosts(mCurrentBlog, mOffset);
        } else {
            // Resetting to SRV means the next request starts the fallback chain again. The null
            // tells the presenter no API is left to try.
            mCurrentAPI = Constants.API_TUMBLR_SRV;
            mPresenterCallback.loadPostInfoFailed(mCurrentBlog, exception, null);
        }
    }

    @Override
    public void postInfoLoaded(BlogElement blog, List<UnitPost> posts) {
        // The flag is true only for a non-empty list. Null or empty posts are passed through as
        // they are, with false.
        if (posts != null && posts.size() > 0) {
            mPresenterCallback.postsLoaded(posts, true);
        } else
            mPresenterCallback.postsLoaded(posts, false);
    }

    public String getCurrentAPI() {
        return mCurrentAPI;
    }

    //Requests 20 posts of the blog from the current API, starting at the given position.
    public void requestPosts(String blog, int offset) {
        mCurrentBlog = blog;
        // Saved so a failure retry can request the same blog and page.
        mOffset = offset;
        mTumblrAPIManager.getAPI(mCurrentAPI).loadBlogPosts(blog, offset, Constants.BLOG_POST_PAGE_SIZE, Constants.TYPE_ALL_POSTS, this);
    }

    @Override
    public void followActionFinished(boolean follow, BlogElement blogElement) {
        String account = mAccountManager.getCurrentAccountName();
        if (account != null) {
            // The realtime database is told only about follows with a known blog.
            if (follow && blogElement != null)
                RtDbFacade.getInstance().onBlogFollow(account, blogElement.name);
            // Sets the blog's following flag and updates the account's stored blogs. With no
            // account, storage is skipped but the presenter is still notified.
            if (follow) {
                if (blogElement != null) {
                    blogElement.following = true;
                    mAccountManager.addAccountBlog(account, blogElement);
                }
            } else if (blogElement != null) {
                blogElement.following = false;
                mAccountManager.removeAccountBlog(account, blogElement.name);
            }
        }
        mPresenterCallback.followingBlog(follow, blogElement);
    }

    @Override
    public void followActionFailed(Exception exception) {
        mPresenterCallback.followActionFailed(exception);
    }

    public void triggerFollowAction(boolean follow, String hostname) {
        // Always uses the v2 API, whatever mCurrentAPI holds.
        mTumblrAPIManager.getTumblrV2Api().followBlog(hostname, follow, this);
    }
}
