/*
 * Keeps the signed-in account's followed blogs in an in-memory synchronized list and publishes
 * copies of it through LiveData, along with the last blog followed and any load or follow errors.
 * Callers start with getStoredFollowedBlogs or refreshFollowedBlogs, which either read the stored
 * list for the account on an AsyncTask or run getBlogs on one to load through a Tumblr API.
 * Results come back through the callback methods, which write the list to storage and post it to
 * observers. A remote-config interval in minutes decides when the list is stale, which forces a
 * full v2 reload that also records its time on the account.
 */
package com.garlenix.tumblrfavs.repositories;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.exceptions.BlogsException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IFollowBlogCallback;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class FollowedBlogsRepository implements IBlogInfoCallback, IFollowBlogCallback {
    private static final String LOGTAG = "FollowedBlogsRepository";
    public static final String BLOG_LOAD_INITIAL = "initialBlogLoad";
    public static final String BLOG_LOAD_STORED = "storedBlogLoad";
    public static final String BLOG_LOAD_REMOTE = "remoteBlogLoad";
    public static final String BLOG_RELOAD_REMOTE = "remoteBlogReload";

    private final AccountManager mAccountManager;
    private final TumblrApiManager mTumblrAPIManager;
    private final AppStateManager mAppStateManager;
    private String mCurrentAccount;
    /**
     * Every value posted here is a new ArrayList copy, so observers never hold the working list
     * that later clear and add calls change.
     */
    private final MutableLiveData<List<BlogElement>> mFollowedBlogsData = new MutableLiveData<>();
    private final MutableLiveData<BlogElement> mFollowedBlogData = new MutableLiveData<>();
    private final MutableLiveData<BlogsException> mExceptionData = new MutableLiveData<>();
    /**
     * Synchronized because getBlogs runs on an AsyncTask worker thread while
     * GetBlogsAsyncTask.onPostExecute and the API callbacks also change it.
     */
    private List<BlogElement> mFollowedBlogs = Collections.synchronizedList(new ArrayList<>());
    private FirebaseRemoteConfig mRemoteConfig;

    @Inject
    public FollowedBlogsRepository(AppStateManager appStateManager, AccountManager accountManager, TumblrApiManager tumblrApiManager) {
        mRemoteConfig = FirebaseRemoteConfig.getInstance();
        mAccountManager = accountManager;
        mTumblrAPIManager = tumblrApiManager;
        mAppStateManager = appStateManager;
    }

    /**
     * True once more than the configured minutes have passed since the last recorded v2 load. With
     * 60 minutes (3,600,000 ms), a last update at 1,000,000 and now at 4,700,000 give 1,100,000 >
     * 1,000,000, so an update is due. An equal value is not yet stale.
     */
    private boolean followedBlogsNeedUpdate() {
        long currentTime = System.currentTimeMillis();
        long followedBlogsLastUpdate = mAccountManager.getAccountLastFollowedBlogsUpdate(mAccountManager.getCurrentAccountName());
        long refreshAfterMinutes = mRemoteConfig.getLong(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_refresh_blogs_after_min));
        final long refreshAfterMillis = TimeUnit.MINUTES.toMillis(refreshAfterMinutes);
        return (currentTime - refreshAfterMillis) > followedBlogsLastUpdate;
    }

    private boolean reloadNeeded() {
        String account = mAccountManager.getCurrentAccountName();
        if (followedBlogsNeedUpdate())
            return true;

        // An unset or different cached account name means the in-memory list was not loaded for
        // the current account.
        if (mCurrentAccount == null || !mCurrentAccount.equals(account)) {
            return true;
        }
        return false;
    }

    private void reportException(BlogsException exception) {
        mExceptionData.postValue(exception);
    }

    private void updateStoredBlogs(String account, List<BlogElement> blogs) {
        mAccountManager.setAccountBlogs(account, blogs);
    }

    //We retrieve the blogs directly from the API with this method.
    @Override
    public void blogInfoLoaded(List<BlogElement> blogs) {
        // Uses the account that is current when the result arrives. The list is stored for that
        // account before the in-memory list is replaced and published.
        mCurrentAccount = mAccountManager.getCurrentAccountName();
        updateStoredBlogs(mCurrentAccount, blogs);
        mFollowedBlogs.clear();
        mFollowedBlogs.addAll(blogs);
        // postValue because this callback is not guaranteed to run on the main thread.
        mFollowedBlogsData.postValue(new ArrayList<>(mFollowedBlogs));
        Account account = mAccountManager.getCurrentAccount();
        if (account != null) {
            // followCount always matches the size of the list just loaded.
            account.followCount = mFollowedBlogs.size();
            mAccountManager.saveAccount(account);
        }
    }

    /**
     * Single-blog results are ignored by this repository.
     */
    @Override
    public void blogInfoLoaded(BlogElement blog) {
    }

    @Override
    public void loadBlogInfoFailed(Exception exception) {
        // Observers of getBlogsException receive the wrapped error with its error code.
        reportException(new BlogsException(Constants.LOAD_BLOGINFO_FAILED, exception));
    }

    @Override
    public void followActionFailed(Exception exception) {
        reportException(new BlogsException(Constants.FOLLOW_BLOG_FAILED, exception));
    }

    @Override
    public void followActionFinished(boolean follow, final BlogElement blogElement) {
        // Appends to the in-memory list, publishes a copy and the single blog, then writes the
        // whole list back for the current account.
        mFollowedBlogs.add(blogElement);
        mFollowedBlogsData.postValue(new ArrayList<>(mFollowedBlogs));
        mFollowedBlogData.postValue(blogElement);
        updateStoredBlogs(mAccountManager.getCurrentAccountName(), mFollowedBlogs);
    }

    //This method is fired from a background thread, we must take that into account for
    //LiveData since postValue is thread safe.
    public synchronized void getBlogs(final String tapi) {
        // A stale list overrides the requested API and forces a full v2 load.
        String tumblrAPI = tapi;
        if (followedBlogsNeedUpdate())
            tumblrAPI = Constants.API_TUMBLR_V2;

        if (tumblrAPI.equals(Constants.API_TUMBLR_V2)) {
            FirebaseAnalyticsControl.getInstance().logTumblrOperation("blogs_refresh_API_V2");
            // api_v2 starts from an empty list, so the call below passes no blog names. Other APIs
            // keep a non-empty list and refresh the blogs it names; with an empty list they fall
            // back on api_v2.
            mFollowedBlogs.clear();
        } else if (mFollowedBlogs != null && mFollowedBlogs.size() > 0) {
            // Only V1 and SRV are logged in this branch. Any other API name is still passed on
            // below.
            if (tumblrAPI.equals(Constants.API_TUMBLR_V1))
                FirebaseAnalyticsControl.getInstance().logTumblrOperation("blogs_refresh_API_V1");
            else if (tumblrAPI.equals(Constants.API_TUMBLR_SRV))
                FirebaseAnalyticsControl.getInstance().logTumblrOperation("blogs_refresh_API_SRV");
        }
        else {
            // A non-v2 API with no names to refresh is switched to v2, so the list is rebuilt from
            // scratch.
            FirebaseAnalyticsControl.getInstance().logTumblrOperation("blogs_refresh_API_V2");
            tumblrAPI = Constants.API_TUMBLR_V2;
            mFollowedBlogs.clear();
        }

        // Only v2 loads restart the staleness clock. The time is recorded when the request is
        // issued, not when it completes.
        if (tumblrAPI.equals(Constants.API_TUMBLR_V2)) {
            long now = System.currentTimeMillis();
            mAccountManager.setAccountLastFollowedBlogsUpdate(mAccountManager.getCurrentAccountName(), now);
        }
        // The names come from the current list, so a v2 load receives none. This repository is the
        // callback for the result.
        mTumblrAPIManager.getAPI(tumblrAPI).loadBlogsInfo(BlogElement.getBlogNames(mFollowedBlogs), this, true);
    }

    public LiveData<BlogsException> getBlogsException() {
        return mExceptionData;
    }

    public LiveData<BlogElement> getFollowedBlog() {
        return mFollowedBlogData;
    }

    /**
     * Returns the same LiveData at once and fills it later. When no one is signed in it sets null
     * with setValue, which LiveData allows only on the main thread.
     */
    public synchronized LiveData<List<BlogElement>> getStoredFollowedBlogs(String tapi) {
        mCurrentAccount = mAccountManager.getCurrentAccountName();
        if (mCurrentAccount == null || !mAppStateManager.isUserSignedIn()) {
            mFollowedBlogsData.setValue(null);
        } else {
            // A v2 request or stale data loads remotely. Otherwise the stored list for the account
            // is read in the background.
            if (tapi.equals(Constants.API_TUMBLR_V2) || reloadNeeded()) {
                new LoadBlogsAsyncTask().execute(Constants.API_TUMBLR_V2);
            }
            else
                new GetBlogsAsyncTask().execute();
        }
        return mFollowedBlogsData;
    }

    /**
     * A null name is ignored. Follows always go through the v2 API, with this repository receiving
     * the result.
     */
    public void followBlog(String blogName) {
        if (blogName != null)
            mTumblrAPIManager.getTumblrV2Api().followBlog(blogName, true, this);
    }

    /**
     * Reads stored blogs off the main thread. The list is replaced in onPostExecute, which runs on
     * the main thread, so setValue is allowed there.
     */
    private class GetBlogsAsyncTask extends AsyncTask<String, Void, List<BlogElement>> {
        @Override
        protected List<BlogElement> doInBackground(String... param) {
            // Reads mCurrentAccount when the task runs, not when it was created.
            return mAccountManager.getAccountBlogs(mCurrentAccount);
        }

        @Override
        protected void onPostExecute(List<BlogElement> blogs) {
            mFollowedBlogs.clear();
            // A null or empty stored list publishes an empty list rather than null.
            if (blogs != null && blogs.size() > 0)
                mFollowedBlogs.addAll(blogs);

            mFollowedBlogsData.setValue(new ArrayList<>(mFollowedBlogs));
        }
    }

    /**
     * Runs the synchronized getBlogs on a worker thread. The Boolean result is unused because the
     * data arrives through the repository callbacks.
     */
    private class LoadBlogsAsyncTask extends AsyncTask<String, Void, Boolean> {
        String mTumblrAPI = Constants.API_TUMBLR_SRV;

        @Override
        protected Boolean doInBackground(String... param) {
            // With no parameter, or more than one, the task falls back to the SRV API.
            if (param != null && param.length == 1)
                mTumblrAPI = param[0];

            getBlogs(mTumblrAPI);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
        }
    }

    /**
     * Like getStoredFollowedBlogs, but it always loads remotely, using the requested API unless v2
     * is asked for or a reload is needed. Results reach observers of the LiveData returned by
     * getStoredFollowedBlogs.
     */
    public synchronized void refreshFollowedBlogs(String tapi) {
        mCurrentAccount = mAccountManager.getCurrentAccountName();
        if (mCurrentAccount == null || !mAppStateManager.isUserSignedIn()) {
            mFollowedBlogsData.setValue(null);
        } else {
            if (tapi.equals(Constants.API_TUMBLR_V2) || reloadNeeded())
                new LoadBlogsAsyncTask().execute(Constants.API_TUMBLR_V2);
            else
                new LoadBlogsAsyncTask().execute(tapi);
        }
    }
}
