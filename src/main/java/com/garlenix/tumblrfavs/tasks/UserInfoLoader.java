/*
 * Refreshes stored accounts from Tumblr. For each requested name it finds the saved OAuth token
 * for the given consumer key, fetches that user through Jumblr, and saves a rebuilt Account for
 * every user fetched. Credentials come from the Room database once the app state says data was
 * migrated, and from the AccountManager store before that. The list constructor delivers a list,
 * while the single-name constructor delivers one Account. Failures are kept in the exception field
 * and reported on the UI thread through IUserInfoCallback.
 */
package com.garlenix.tumblrfavs.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.interfaces.IUserInfoCallback;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.tumblr.jumblr.JumblrClient;
import com.tumblr.jumblr.exceptions.JumblrException;
import com.tumblr.jumblr.types.User;

import java.util.ArrayList;
import java.util.List;

public class UserInfoLoader extends AsyncTask<String, Void, List<Account>> {

    private final static String LOGTAG = UserInfoLoader.class.getSimpleName();
    private IUserInfoCallback userInfoCallback;
    private Exception exception;
    /**
     * One client serves every account in a load; setToken swaps in each account's token before its
     * request.
     */
    private JumblrClient client;
    private String[] mUserNames;
    /**
     * True only from the single-name constructor; onPostExecute then delivers one Account instead
     * of a list.
     */
    private boolean mLoadSingleUserInfo;
    private final AccountManager mAccountManager;
    private final AppStateManager mAppStateManager;

    public UserInfoLoader(IUserInfoCallback iUserInfo, String[] userNames) {
        this.userInfoCallback = iUserInfo;
        mUserNames = userNames;
        mLoadSingleUserInfo = false;

        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
        mAppStateManager = TumblrFavoritesApplication.getInstance().getAppStateManager();
    }

    public UserInfoLoader(IUserInfoCallback iUserInfo, String userName) {
        this.userInfoCallback = iUserInfo;
        mLoadSingleUserInfo = true;

        mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();
        mAppStateManager = TumblrFavoritesApplication.getInstance().getAppStateManager();

        mUserNames = new String[1];
        mUserNames[0] = userName;
    }

    /**
     * Builds a new Account from each user's API values with a timestamp in epoch seconds and saves
     * it; an account equal to one already listed is still saved but is not added to the list a
     * second time.
     */
    private List<Account> createAccounts(List<User> userList) {
        int size =
                TumblrFavoritesApplication.getAppContext().getResources().getInteger(R.integer.blog_avatar_medium_pixels_size);

        List<Account> accountList = new ArrayList<>();

        for (User user : userList) {
            Account newAccount = new Account();
            newAccount.name = user.getName();
            newAccount.myBlogsCount = user.getBlogs().size();
            newAccount.likeCount = user.getLikeCount();
            newAccount.followCount = user.getFollowingCount();
            newAccount.avatarUrl = AccountManager.getAvatar(newAccount.name, size);
            newAccount.updated = System.currentTimeMillis() / 1000;

            mAccountManager.saveAccount(newAccount);

            if (!accountList.contains(newAccount)) {
                accountList.add(newAccount);
            }
        }

        return accountList;
    }

    /**
     * Pre-migration path that uses AccountManager's credential lookups instead of the database.
     */
    private List<Account> loadAccountsFormPrefs(String consumerKey, String consumerSecret) {

        try {
            client = new JumblrClient(consumerKey, consumerSecret);

            List<User> userList = new ArrayList<User>();

            for (String accountName : mUserNames) {
                List<UserRequestCredentials> requestCredentialsList = mAccountManager.getRequestCredentials(accountName);

                // A name with no stored credentials is skipped; otherwise the credential matching
                // this consumer key is used.
                if (requestCredentialsList != null && requestCredentialsList.size() > 0) {
                    UserRequestCredentials requestCredentials = mAccountManager.getRequestCredentialByKey(accountName, consumerKey);

                    String token = requestCredentials.oauthToken;
                    String tokenSecret = requestCredentials.oauthVerifier;

                    client.setToken(token, tokenSecret);

                    try {
                        User user = client.user();
                        userList.add(user);

                    } catch (JumblrException e) {
                        Log.w(LOGTAG, "Couldn't access user information " + accountName);
                        // One account's JumblrException is recorded while the loop moves on to the
                        // others, and it still makes onPostExecute report failure even if other
                        // accounts loaded.
                        exception = e;
                    }
                }

            }

            return createAccounts(userList);

        } catch (Exception e) {
            // Any other exception ends the whole load, and null is returned.
            exception = e;
            return null;
        }
    }

    private List<Account> loadAccountsFromDB(String consumerKey, String consumerSecret) {

        AppDatabase db = TumblrFavoritesApplication.getInstance().getAppDatabase();

        try {
            client = new JumblrClient(consumerKey, consumerSecret);

            List<User> userList = new ArrayList<User>();

            for (String accountName : mUserNames) {

                UserRequestCredentials requestCredentials =
                        db.userRequestCredentialsDao().findByAccountAndConsumerKey(accountName, consumerKey);

                // Names with no credentials for this consumer key are skipped silently: for names
                // a and b with only a stored, at most one user is fetched.
                if (requestCredentials != null) {
                    String token = requestCredentials.oauthToken;
                    String tokenSecret = requestCredentials.oauthVerifier;

                    client.setToken(token, tokenSecret);

                    try {
                        User user = client.user();
                        userList.add(user);

                    } catch (JumblrException e) {
                        Log.w(LOGTAG, "Couldn't access user information " + accountName);
                        exception = e;
                    }
                }

            }

            return createAccounts(userList);

        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected List<Account> doInBackground(String... params) {
        // params[0] is the consumer key and params[1] the consumer secret, for both paths.
        if (mAppStateManager.isDataMigratedToDB()) {
            return loadAccountsFromDB(params[0], params[1]);
        } else {
            // Backwards compatible access for migration
            return loadAccountsFormPrefs(params[0], params[1]);
        }
    }

    @Override
    protected void onPostExecute(List<Account> accountList) {

        // An injected failure wins over the real result, even though the accounts may already have
        // been saved.
        if (TumblrFavoritesApplication.getInstance().getChaosMonkey().injectFailure(this.getClass(),
                ChaosMonkey.FAILURE_TYPE.RATE_LIMIT)) {
            Log.d(LOGTAG, "Injected rate limit failure");
            userInfoCallback.userInfoLoadingFailed(exception);

        } else if (exception != null) {
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(exception, LOGTAG);
            userInfoCallback.userInfoLoadingFailed(exception);

        } else if (mLoadSingleUserInfo) {

            // In single mode the callback fires only when exactly one account came back; an empty
            // or null list gets no callback at all.
            if (accountList != null && accountList.size() == 1) {
                userInfoCallback.userInfoLoaded(accountList.get(0));
            }

        } else {
            // Not null here, since both loaders return null only after setting exception, but it
            // may be empty when no user could be fetched.
            userInfoCallback.userInfoLoaded(accountList);
        }
    }

}
