/*
 * Turns a consumer key and secret plus an OAuth token pair into a stored account, working off the
 * UI thread. It asks Tumblr through Jumblr for the signed-in user and creates or updates the
 * matching Account with counts, avatar URL and timestamp. It then files the credentials under the
 * account name and saves the account. The four execute arguments must come in the order consumer
 * key, consumer secret, token, token secret. A background exception is held in a field and
 * reported on the UI thread through the IAccounts callback, while success marks the user as signed
 * in.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.interfaces.IAccounts;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.types.User;

public class StoreToken extends AsyncTask<String, String, String> {

    private final static String LOGTAG = StoreToken.class.getSimpleName();
    /**
     * Written only in doInBackground and read in onPostExecute; AsyncTask runs these in that
     * order, so the read sees the write.
     */
    private Exception exception;
    private IAccounts mFinishedCallback;
    private final AccountManager mAccountManager;

    public StoreToken(IAccounts finishedCallback) {
        mFinishedCallback = finishedCallback;
        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
    }

    /**
     * Returns the Tumblr user name, or null when the API gives no name, in which case nothing is
     * stored; API and network errors propagate up to doInBackground.
     */
    private String saveToken(String consumerKey, String consumerSecret, String oauthToken, String oauthTokenSecret) {

        JumblrClient client = new JumblrClient(consumerKey, consumerSecret);
        client.setToken(oauthToken, oauthTokenSecret);

        // Blocking network call, authorised by the token set just above.
        User user = client.user();
        String userName = user.getName();
        Integer followingCount = user.getFollowingCount();
        Integer likeCount = user.getLikeCount();

        Integer myBlogsCount = user.getBlogs().size();
        // Epoch seconds, not milliseconds: 12345678 ms becomes 12345.
        Long lastUpdated = System.currentTimeMillis() / 1000;

        if (userName != null) {

            // Reusing an existing account with the same name makes a repeat sign-in update it
            // rather than add another; only a brand-new account is logged to analytics.
            Account account = mAccountManager.getAccount(userName);

            if (account == null) {
                account = new Account();
                account.name = userName;
                FirebaseAnalyticsControl.getInstance().logAccountAction("account_added");

            }

            account.followCount = followingCount;
            account.likeCount = likeCount;
            account.myBlogsCount = myBlogsCount;
            account.updated = lastUpdated;

            int size =
                    TumblrFavoritesApplication.getAppContext().getResources().getInteger(R.integer.blog_avatar_medium_pixels_size);

            account.avatarUrl = AccountManager.getAvatar(account.name, size);

            UserRequestCredentials requestCredentials = new UserRequestCredentials();
            requestCredentials.key = consumerKey;
            requestCredentials.secret = consumerSecret;
            requestCredentials.oauthToken = oauthToken;
            // The token secret goes into the oauthVerifier field, and UserInfoLoader reads it back
            // from that same field as the secret.
            requestCredentials.oauthVerifier = oauthTokenSecret;

            // Filed under the account name; UserInfoLoader later finds it by account name and
            // consumer key.
            mAccountManager.addRequestCredentials(account.name, requestCredentials);

            mAccountManager.saveAccount(account);
        }

        return userName;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Fewer than four params throws ArrayIndexOutOfBoundsException, which this catch turns
            // into a reported failure.
            return saveToken(params[0], params[1], params[2], params[3]);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String userName) {

        // An injected failure wins over the real outcome, so failure is reported even though the
        // account may already have been saved.
        if (TumblrFavoritesApplication.getInstance().getChaosMonkey().injectFailure(this.getClass(),
                ChaosMonkey.FAILURE_TYPE.RATE_LIMIT)) {
            Log.d(LOGTAG, "Injected rate limit failure");
            mFinishedCallback.accountSignFailed(exception);

        } else if (exception != null) {
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
            mFinishedCallback.accountSignFailed(exception);
        } else {
            // The signed-in flag is set before the callback, so the callback already sees the
            // signed-in state.
            TumblrFavoritesApplication.getInstance().getAppStateManager().setUserSignedIn(true);
            mFinishedCallback.accountSignIn(userName);
        }
    }

}
