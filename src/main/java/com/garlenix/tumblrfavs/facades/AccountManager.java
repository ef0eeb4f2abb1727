/*
 * Stores per-account Tumblr data: the account record, OAuth request credentials, followed blogs
 * and update timestamps. Each call picks one of two stores by reading
 * mAppStateManager.isDataMigratedToDB(). When the flag is false, data lives in SharedPreferences:
 * one file named after each account, plus an app-wide file holding the JSON account list and the
 * current account. When it is true, data goes to the AppDatabase DAOs. Reads are synchronous,
 * while blog, credential and account writes are queued as AsyncTasks that re-read the stored list,
 * change it and write the whole list back.
 */
package com.garlenix.tumblrfavs.facades;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.rtdb.RtDbFacade;

import dagger.Lazy;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManager {
    private static final String LOGTAG = "AccountManager";

    /**
     * The migration flag in here chooses the storage branch in nearly every read and write below,
     * so flipping it mid-session switches which store later calls see.
     */
    private final AppStateManager mAppStateManager;

    private final AppDatabase mAppDataBase;

    /**
     * The key store is only resolved on the first get(), which happens only when a credential has
     * to be built from a stored OAuth token and verifier.
     */
    private final Lazy<TumblrKeyStore> mKeyStore;

    // blogs per account already seen in this session
    private Map<String, List<BlogElement>> mAccountBlogs = new HashMap<>();

    private final Context mApplicationContext;

    /**
     * The constructor ends by clearing the migration flag, so calls that follow take the
     * SharedPreferences branches until something sets the flag again.
     */
    public AccountManager(Context applicationContext,  Lazy<TumblrKeyStore> keyStore, AppDatabase appDatabase, AppStateManager appStateManager) {
        mApplicationContext = applicationContext;
        mKeyStore = keyStore;
        mAppDataBase = appDatabase;
        mAppStateManager = appStateManager;
        migrateDataToDB();
    }

    /**
     * Reads the JSON account list from the app-wide file and appends the name only if it is
     * absent, so duplicates are never stored. For example, ["a"] plus "b" gives ["a","b"], while
     * adding "a" again writes nothing. commit() writes synchronously, and this runs inside
     * SaveAccountAsyncTask off the main thread.
     */
    private void addStoredAccount(String accountName) {
        List<String> accounts = getStoredAccounts();

        if (!accounts.contains(accountName)) {
            accounts.add(accountName);

            SharedPreferences accStore = mApplicationContext.getSharedPreferences(mApplicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = accStore.edit();

            Gson gson = new Gson();
            String newTumblrAccList = gson.toJson(accounts);

            editor.putString(mApplicationContext.getString(R.string.pref_value_tumblr_accounts), newTumblrAccList);
            editor.commit();
        }
    }

    /**
     * Deep-copies the list through BlogElement.clone() so the queued task, which stamps
     * accountName on each element, never touches the caller's objects. A null list becomes an
     * empty list, so setAccountBlogs(name, null) actually stores an empty set rather than taking
     * the null branch of updateAccountBlogs.
     */
    private static List<BlogElement> cloneList(List<BlogElement> list) {
        if (list == null) {
            return new ArrayList<BlogElement>();
        }

        List<BlogElement> clone = new ArrayList<BlogElement>(list.size());
        for (BlogElement item: list) {
            clone.add(item.clone());
        }
        return clone;
    }

    /**
     * Concatenates the blog name and pixel size into the Tumblr API avatar path; a null size is
     * rendered as the text "null".
     */
    public static String getAvatar(String blogName, Integer size) {
        return "https://api.tumblr.com/v2/blog/" + blogName + ".tumblr.com/avatar/" + size;
    }

    /**
     * Linear search that matches only on the consumer key and returns the first matching index, or
     * -1. Null list entries are skipped, but an entry with a null key would throw on equals.
     */
    private int keyInList(List<UserRequestCredentials> creds, UserRequestCredentials cred) {
        if (creds == null || cred == null) {
            return -1;
        }

        for (int i = 0; i < creds.size(); i++) {
            UserRequestCredentials c = creds.get(i);
            if (c != null && c.key.equals(cred.key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only clears the flag; rows are copied into the database by MigrationAsyncTask, whose
     * onPostExecute sets the flag to its result.
     */
    private void migrateDataToDB() {
        mAppStateManager.setDataMigratedToDB(false);
    }

    /**
     * Replaces an account's whole blog set. It is synchronized on the manager so two task
     * invocations cannot interleave their delete and insert steps. In the database branch, every
     * row for the account is deleted first, so a null list or null name leaves the account with no
     * blogs.
     */
    private synchronized void updateAccountBlogs(String accountName, List<BlogElement> blogs) {
        if (mAppStateManager.isDataMigratedToDB()) {
            mAppDataBase.blogElementDao().deleteByAccountName(accountName);
            if (blogs != null && accountName != null) {
                for (BlogElement blog : blogs) {
                    blog.accountName = accountName;
                    mAppDataBase.blogElementDao().insertAll(blog);
                }
            }
        } else {
            SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = accountStore.edit();

            if (blogs == null) {
                // Writing null for the key drops the stored JSON, so getAccountBlogs falls back to
                // its "[]" default.
                editor.putString(mApplicationContext.getString(R.string.pref_value_favorite_blogs), null);
            } else {
                if (accountName != null) {
                    // report follows to the remote only if this blogset has not been cached yet
                    if (!mAccountBlogs.containsKey(accountName)) {
                        for (BlogElement blog : blogs) {
                            // For example, the first call for "alice" with three blogs sends three
                            // onBlogFollow reports. Later calls in this instance send none, even
                            // when the list has grown.
                            RtDbFacade.getInstance().onBlogFollow(accountName, blog.name);
                        }
                    }

                    // The cache entry is stored after the check so that reporting happens only
                    // once per account per manager instance.
                    mAccountBlogs.put(accountName, blogs);
                }

                Gson gson = new Gson();
                Type backupType = new TypeToken<List<BlogElement>>() {
                }.getType();
                String dataJson = gson.toJson(blogs, backupType);
                editor.putString(mApplicationContext.getString(R.string.pref_value_favorite_blogs), dataJson);

                editor.apply();
            }

            editor.apply();
            editor.commit();
        }
    }


    /**
     * Queues the insert, then raises followCount from the value currently stored and saves it. The
     * count is raised whatever the queued task later decides about a blog that is already present.
     */
    public synchronized void addAccountBlog(String accountName, BlogElement blog) {
        if (accountName == null || blog == null) {
            return;
        }

        // execute() puts the task on AsyncTask's default serial executor, so tasks queued here run
        // one after another in order.
        new AddBlogAsyncTask(accountName).execute(blog);

        Account account = getAccount(accountName);
        account.followCount++;
        saveAccount(account);
    }

    public void addRequestCredentials(String accountName, UserRequestCredentials credentials) {
        if (accountName == null || credentials == null) {
            return;
        }

        new AddRequestCredentialsAsyncTask(accountName).execute(credentials);
    }

    /**
     * Merges the given list into the stored credentials, skipping any whose key is already
     * present. The merged list is serialized and written after every element, so an empty input
     * list writes nothing. Because getRequestCredentials can return a credential built from the
     * token and verifier, that credential gets persisted here too.
     */
    public void addRequestCredentials(String accountName, List<UserRequestCredentials> credentialsList) {
        if(accountName == null || credentialsList == null) {
            return;
        }
        List<UserRequestCredentials> creds = getRequestCredentials(accountName);
        if(creds == null)
            return;

        for(UserRequestCredentials credentials: credentialsList){
            if (keyInList(creds, credentials) == -1) {
                creds.add(credentials);
            }

            SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = accountStore.edit();

            Gson gson = new Gson();
            Type backupType = new TypeToken<List<UserRequestCredentials>>() {}.getType();
            String newCredentialsListJSON = gson.toJson(creds, backupType);
            editor.putString(mApplicationContext.getString(R.string.pref_value_user_credentials), newCredentialsListJSON);
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Clears the per-account OAuth, credential and avatar keys and sets the follow count to -1,
     * then removes the name from the app-wide list. Both edits use commit(), so they are on disk
     * before the blog and favorite cleanup is queued.
     */
    public void deleteStoredAccount(final String accountName) {
        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountStore.edit();
        editor.putString(mApplicationContext.getString(R.string.pref_value_oauth_token), null);
        editor.putString(mApplicationContext.getString(R.string.pref_value_oauth_verifier), null);
        editor.putString(mApplicationContext.getString(R.string.pref_value_user_credentials), null);
        editor.putInt(mApplicationContext.getString(R.string.pref_value_following), -1);
        editor.putString(mApplicationContext.getString(R.string.pref_value_account_avatar), null);
        editor.commit();

        List<String> accounts = getStoredAccounts();
        accounts.remove(accountName);

        SharedPreferences accStore = mApplicationContext.getSharedPreferences(mApplicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = accStore.edit();

        Gson gson = new Gson();
        String newTumblrAccList = gson.toJson(accounts);

        editor.putString(mApplicationContext.getString(R.string.pref_value_tumblr_accounts), newTumblrAccList);
        editor.commit();

        // clear the blogset cache
        setAccountBlogs(accountName, null);

        // clear favorites association to the deleted account
        (new Thread() {
            @Override
            public void run() {
                // This runs on its own thread so the caller does not wait on the database delete.
                mAppDataBase.favoriteDao().deleteFavorites(accountName);
                Log.d(LOGTAG, "Cleared favorites for account " + accountName);
            }
        }).start();
    }

    /**
     * Builds an Account from the per-account file, defaulting counts and the timestamp to 0 and
     * the avatar to null. It returns null only for a null name. Reading has side effects: the
     * stored credential list is merged back through addRequestCredentials, and when that list is
     * empty a token-derived credential is queued as well. Credentials are not attached to the
     * returned Account.
     */
    public Account getAccount(String accountName) {
        if (accountName == null) {
            return null;
        }

        Account account = new Account();
        account.name = accountName;

        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        String token = accountStore.getString(mApplicationContext.getString(R.string.pref_value_oauth_token), null);
        String verifier = accountStore.getString(mApplicationContext.getString(R.string.pref_value_oauth_verifier), null);

        account.followCount = accountStore.getInt(mApplicationContext.getString(R.string.pref_value_following), 0);
        account.likeCount = accountStore.getInt(mApplicationContext.getString(R.string.pref_value_like), 0);
        account.myBlogsCount = accountStore.getInt(mApplicationContext.getString(R.string.pref_value_blogcnt), 0);
        account.updated = accountStore.getLong(mApplicationContext.getString(R.string.pref_value_updated), 0);

        account.avatarUrl = accountStore.getString(mApplicationContext.getString(R.string.pref_value_account_avatar), null);

        String credentialsListJSON = accountStore.getString(mApplicationContext.getString(R.string.pref_value_user_credentials), "[]");
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<UserRequestCredentials>>() {}.getType();
        List<UserRequestCredentials> credentialList = gson.fromJson(credentialsListJSON, collectionType);
        // getRequestCredentials, called inside this merge, already adds a token-derived credential
        // when the stored list is empty, so that credential is written synchronously here.
        addRequestCredentials(accountName, credentialList);

        //if there are no stored request credentials for this account then create one from the oauth stored at account creation
        if (credentialList.size() == 0 && token != null && verifier != null) {
            UserRequestCredentials credentials = new UserRequestCredentials();
            credentials.oauthVerifier = verifier;
            credentials.oauthToken = token;

            // The consumer key and secret are the app's own, taken from the key store; only the
            // token and verifier are specific to the account.
            credentials.key = mKeyStore.get().getConsumerKey();
            credentials.secret = mKeyStore.get().getConsumerSecret();
            addRequestCredentials(accountName, credentials);
        }

        return account;
    }

    /**
     * Returns the blog list from whichever store the flag selects; a missing preference parses
     * from "[]" to an empty list.
     */
    public List<BlogElement> getAccountBlogs(String accountName) {
        List<BlogElement> accountBlogs;

        if (mAppStateManager.isDataMigratedToDB()) {
            accountBlogs = mAppDataBase.blogElementDao().findByAccount(accountName);
        } else {
            SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
            String accountBlogJsonAsGson = accountStore.getString(mApplicationContext.getString(R.string.pref_value_favorite_blogs), "[]");

            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<BlogElement>>() {
            }.getType();
            accountBlogs = gson.fromJson(accountBlogJsonAsGson, collectionType);
        }

        // most recently updated first
        Collections.sort(accountBlogs, new Comparator<BlogElement>(){
            @Override
            public int compare(BlogElement b1, BlogElement b2){
                // Sorts by updated in descending order. For example, with b1.updated = 100 and
                // b2.updated = 200 the result is 100, which is positive, so b1 sorts after b2.
                return (int)(b2.updated - b1.updated);
            }
        });
        return accountBlogs;
    }

    /**
     * A result of 0 means no favorites update was ever recorded for this account.
     */
    public long getAccountLastFavoritesUpdate(String accountName) {
        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        return accountStore.getLong(mApplicationContext.getString(R.string.pref_value_favorites_last_update), 0);
    }

    public long getAccountLastFollowedBlogsUpdate(String accountName) {
        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        return accountStore.getLong(mApplicationContext.getString(R.string.pref_value_followedblogs_last_update), 0);
    }

    /**
     * The result is sorted by Account's natural ordering. In the SharedPreferences branch, each
     * getAccount call also carries that method's credential writes.
     */
    public List<Account> getAccounts() {
        List<Account> accountList = new ArrayList<>();
        if (mAppStateManager.isDataMigratedToDB()) {
            accountList.addAll(mAppDataBase.userDao().getAll());
        } else {
            for (String accountName : getStoredAccounts()) {
                accountList.add(getAccount(accountName));
            }
        }
        Collections.sort(accountList);
        return accountList;
    }

    /**
     * Returns null when no current account name is stored.
     */
    public Account getCurrentAccount() {
        String accountName = getCurrentAccountName();
        if (accountName != null) {
            return getAccount(accountName);
        } else {
            return null;
        }
    }

    /**
     * The current account is kept in the app-wide file, not in a per-account file.
     */
    public String getCurrentAccountName() {
        SharedPreferences accStore = mApplicationContext.getSharedPreferences(mApplicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        return accStore.getString(mApplicationContext.getString(R.string.pref_value_current_account), null);
    }

    /**
     * Returns the first credential whose consumer key equals key, searching the same list
     * getRequestCredentials builds; returns null when none matches.
     */
    public UserRequestCredentials getRequestCredentialByKey(String account, String key) {
        if (account == null || key == null) {
            return null;
        }

        List<UserRequestCredentials> credentialsList = getRequestCredentials(account);
        for (UserRequestCredentials c : credentialsList) {
            if (c.key.equals(key)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns null only for a null name. When the stored list is empty but a token and verifier
     * exist, it returns one credential built from them, without persisting it.
     */
    public List<UserRequestCredentials> getRequestCredentials(String accountName) {
        if (accountName == null) {
            return null;
        }

        Account account = new Account();
        account.name = accountName;

        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        String token = accountStore.getString(mApplicationContext.getString(R.string.pref_value_oauth_token), null);
        String verifier = accountStore.getString(mApplicationContext.getString(R.string.pref_value_oauth_verifier), null);

        String credentialsListJSON = accountStore.getString(mApplicationContext.getString(R.string.pref_value_user_credentials), "[]");
        Gson gson = new Gson();
        Type collectionType = new TypeToken<List<UserRequestCredentials>>(){}.getType();
        List<UserRequestCredentials> creds = gson.fromJson(credentialsListJSON, collectionType);

        //if there are no stored request credentials for this account then create one from the oauth stored at account creation
        if (creds.size() == 0 && token != null && verifier != null) {
            UserRequestCredentials credentials = new UserRequestCredentials();
            credentials.oauthVerifier = verifier;
            credentials.oauthToken = token;
            credentials.key = mKeyStore.get().getConsumerKey();
            credentials.secret = mKeyStore.get().getConsumerSecret();
            creds.add(credentials);
        }

        return creds;
    }

    public List<String> getStoredAccounts() {
        SharedPreferences accStore = mApplicationContext.getSharedPreferences(mApplicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        String accListAsJson = accStore.getString(mApplicationContext.getString(R.string.pref_value_tumblr_accounts), "[]");

        Gson gson = new Gson();
        // Parses to an array and copies it into an ArrayList, because Arrays.asList alone is
        // fixed-size and callers add or remove names.
        String[] accList = gson.fromJson(accListAsJson, String[].class);

        return new ArrayList<>(Arrays.asList(accList));
    }

    /**
     * Queues the removal, then lowers the stored followCount whether or not the blog was present.
     */
    public void removeAccountBlog(String accountName, String blog) {
        if (accountName == null || blog == null) {
            return;
        }

        new RemoveBlogAsyncTask(accountName).execute(blog);

        Account account = getAccount(accountName);
        account.followCount--;
        saveAccount(account);
    }

    /**
     * Matches by consumer key only. If the only entry was the token-derived one, "[]" is written,
     * and while the token and verifier keys remain, a later read builds that credential again.
     */
    public void removeRequestCredentials(String account, final UserRequestCredentials credentials) {
        if (account == null || credentials == null) {
            return;
        }

        List<UserRequestCredentials> creds = getRequestCredentials(account);
        if (creds == null) {
            return;
        }

        int index = keyInList(creds, credentials);
        if (index > -1) {
            creds.remove(index);

            SharedPreferences accountStore = mApplicationContext.getSharedPreferences(account, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = accountStore.edit();

            Gson gson = new Gson();
            Type type = new TypeToken<List<UserRequestCredentials>>() {}.getType();
            String newCredentialsListJSON = gson.toJson(creds, type);
            editor.putString(mApplicationContext.getString(R.string.pref_value_user_credentials), newCredentialsListJSON);
            editor.apply();
            editor.commit();
        }
    }

    /**
     * getAccount returns null only for a null name, so the early return covers just that case.
     * Saving afterwards rewrites the account's counters and credential list.
     */
    public void removeUserCredentials(String account, final UserRequestCredentials credentials) {
        Account storedAccount = getAccount(account);
        if (storedAccount == null) {
            return;
        }

        removeRequestCredentials(account, credentials);
        saveAccount(storedAccount);
    }

    public synchronized void saveAccount(Account account) {
        if (account == null) {
            return;
        }
        new SaveAccountAsyncTask().execute(account);
    }

    /**
     * Cloning before queuing lets the caller keep changing its list without affecting what gets
     * stored.
     */
    public synchronized void setAccountBlogs(String accountName, List<BlogElement> value) {
        new UpdateBlogsAsyncTask(accountName, cloneList(value)).execute();
    }

    public void setAccountLastFavoritesUpdate(String accountName, long time) {
        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountStore.edit();
        editor.putLong(mApplicationContext.getString(R.string.pref_value_favorites_last_update), time);
        editor.apply();
        editor.commit();
    }

    public void setAccountLastFollowedBlogsUpdate(String accountName, long time) {
        SharedPreferences accountStore = mApplicationContext.getSharedPreferences(accountName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accountStore.edit();
        editor.putLong(mApplicationContext.getString(R.string.pref_value_followedblogs_last_update), time);
        editor.apply();
        editor.commit();
    }

    /**
     * Passing null to putString removes the key in SharedPreferences, after which
     * getCurrentAccountName returns null.
     */
    public void setCurrentAccountName(String accountName) {
        SharedPreferences accStore = mApplicationContext.getSharedPreferences(mApplicationContext.getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accStore.edit();
        editor.putString(mApplicationContext.getString(R.string.pref_value_current_account), accountName);
        editor.apply();
        editor.commit();
    }

    /**
     * Takes exactly one blog name. In the SharedPreferences branch, it removes the first entry
     * with that name and rewrites the whole set through updateAccountBlogs, even when no entry
     * matched.
     */
    private class RemoveBlogAsyncTask extends AsyncTask<String, Void, Boolean> {
        private final String mAccountName;

        public RemoveBlogAsyncTask(String accountName) {
            mAccountName = accountName;
        }

        @Override
        protected Boolean doInBackground(String... blogs) {
            if (blogs == null || blogs.length != 1) {
                return false;
            }

            String blog = blogs[0];

            if (!mAppStateManager.isDataMigratedToDB()) {
                SharedPreferences accountStore = mApplicationContext.getSharedPreferences(mAccountName, Context.MODE_PRIVATE);
                String cachedBlogsJextAsGson = accountStore.getString(mApplicationContext.getString(R.string.pref_value_favorite_blogs), "[]");

                Gson gson = new Gson();
                Type type = new TypeToken<List<BlogElement>>() {
                }.getType();
                List<BlogElement> cachedBlogs = gson.fromJson(cachedBlogsJextAsGson, type);

                int index = -1;
                for (int i = 0; i < cachedBlogs.size(); i++) {
                    if (cachedBlogs.get(i).name.equals(blog)) {
                        index = i;
                        break;
                    }
                }

                if (index > -1) {
                    cachedBlogs.remove(index);
                }

                updateAccountBlogs(mAccountName, cachedBlogs);
            } else {
                if (mAccountName != null && blog != null) {
                    mAppDataBase.blogElementDao().deleteByAccountNameAndBlogName(mAccountName, blog);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Holds the cloned list from setAccountBlogs and applies it as a full replacement on the
     * background thread.
     */
    private class UpdateBlogsAsyncTask extends AsyncTask<Void, Void, Boolean> {
        private final String mAccountName;
        private final List<BlogElement> mBlogs;

        public UpdateBlogsAsyncTask(String accountName, List<BlogElement> blogs) {
            mAccountName = accountName;
            mBlogs = blogs;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            updateAccountBlogs(mAccountName, mBlogs);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Takes exactly one credential. In the database branch, an existing row with the same account
     * and key is deleted and re-inserted, so new token values replace old ones. In the
     * SharedPreferences branch, a credential is appended only when its key is new; an existing key
     * keeps its stored values.
     */
    private class AddRequestCredentialsAsyncTask extends AsyncTask<UserRequestCredentials, Void, Boolean> {
        private final String mAccountName;

        public AddRequestCredentialsAsyncTask(String accountName) {
            mAccountName = accountName;
        }

        @Override
        protected Boolean doInBackground(UserRequestCredentials... credentials) {
            if (credentials == null || credentials.length != 1) {
                return false;
            }

            UserRequestCredentials credential = credentials[0];

            if (mAccountName != null && credential != null) {
                if (mAppStateManager.isDataMigratedToDB()) {
                    credential.accountName = mAccountName;
                    if (mAppDataBase.userRequestCredentialsDao().findByAccountAndConsumerKey(mAccountName, credential.key) == null) {
                        mAppDataBase.userRequestCredentialsDao().insertAll(credential);
                    } else {
                        mAppDataBase.userRequestCredentialsDao().delete(credential);
                        mAppDataBase.userRequestCredentialsDao().insertAll(credential);
                    }
                } else {
                    List<UserRequestCredentials> creds = getRequestCredentials(mAccountName);
                    if (creds != null) {
                        if (keyInList(creds, credential) == -1) {
                            creds.add(credential);

                            SharedPreferences accountStore = mApplicationContext.getSharedPreferences(mAccountName, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = accountStore.edit();

                            Gson gson = new Gson();
                            Type backupType = new TypeToken<List<UserRequestCredentials>>() {
                            }.getType();
                            String newCredentialsListJSON = gson.toJson(creds, backupType);
                            editor.putString(mApplicationContext.getString(R.string.pref_value_user_credentials), newCredentialsListJSON);
                            editor.apply();
                            editor.commit();
                        }
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Copies every stored account, its credentials and its blogs into the database. It inserts
     * only rows the DAOs do not find, so running it again adds no duplicates. Its reads happen
     * while the flag is still false, so they come from SharedPreferences.
     */
    private class MigrationAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            List<String> accountNames = getStoredAccounts();

            if (accountNames != null) {
                for (String accountName : accountNames) {
                    Account account = getAccount(accountName);

                    if (account != null) {
                        if (mAppDataBase.userDao().findByAccountName(accountName) == null) {
                            mAppDataBase.userDao().insertAll(account);
                        }

                        List<UserRequestCredentials> credentials = getRequestCredentials(accountName);

                        if (credentials != null) {
                            for (UserRequestCredentials credential : credentials) {
                                if (mAppDataBase.userRequestCredentialsDao().findByAccountAndConsumerKey(accountName, credential.key) == null) {
                                    credential.accountName = accountName;
                                    mAppDataBase.userRequestCredentialsDao().insertAll(credential);
                                }
                            }
                        }

                        List<BlogElement> blogs = getAccountBlogs(accountName);

                        if (blogs != null) {
                            for (BlogElement blog : blogs) {
                                if (mAppDataBase.blogElementDao().findByAccountAndBlogName(accountName, blog.name) == null) {
                                    blog.accountName = accountName;
                                    mAppDataBase.blogElementDao().insertAll(blog);
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns true on every path, so finishing the task sets the flag and
            // moves every later call to the database branches.
            mAppStateManager.setDataMigratedToDB(result);
        }
    }
    /**
     * Takes exactly one account. In the database branch, it replaces the row by deleting and
     * re-inserting it. In the SharedPreferences branch, it writes the counters and timestamp,
     * keeps the stored avatar when the new one is null, rewrites a non-empty credential list, then
     * adds the name to the app-wide list.
     */
    private class SaveAccountAsyncTask extends AsyncTask<Account, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Account... accounts) {
            if (accounts == null || accounts.length != 1) {
                return false;
            }

            Account account = accounts[0];

            if (account != null) {
                if (mAppStateManager.isDataMigratedToDB()) {
                    if (mAppDataBase.userDao().findByAccountName(account.name) == null) {
                        mAppDataBase.userDao().insertAll(account);
                    } else {
                        mAppDataBase.userDao().delete(account);
                        mAppDataBase.userDao().insertAll(account);
                    }
                } else {
                    SharedPreferences accountStore = mApplicationContext.getSharedPreferences(account.name, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = accountStore.edit();
                    editor.putInt(mApplicationContext.getString(R.string.pref_value_following), account.followCount);
                    editor.putInt(mApplicationContext.getString(R.string.pref_value_like), account.likeCount);
                    editor.putInt(mApplicationContext.getString(R.string.pref_value_blogcnt), account.myBlogsCount);
                    editor.putLong(mApplicationContext.getString(R.string.pref_value_updated), account.updated);

                    if (account.avatarUrl != null) {
                        editor.putString(mApplicationContext.getString(R.string.pref_value_account_avatar), account.avatarUrl);
                    }

                    List<UserRequestCredentials> credentialsList = getRequestCredentials(account.name);

                    if (credentialsList != null && credentialsList.size() > 0) {
                        Gson gson = new Gson();

                        Type backupType = new TypeToken<List<UserRequestCredentials>>() {
                        }.getType();
                        String newCredentialsListJSON = gson.toJson(credentialsList, backupType);
                        editor.putString(mApplicationContext.getString(R.string.pref_value_user_credentials), newCredentialsListJSON);
                        editor.apply();
                    }

                    editor.commit();

                    addStoredAccount(account.name);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }

    /**
     * Takes exactly one blog. The database branch inserts only when no row with that account and
     * blog name exists. The SharedPreferences branch returns false on a duplicate name; otherwise
     * it appends the blog and writes the whole list back.
     */
    private class AddBlogAsyncTask extends AsyncTask<BlogElement, Void, Boolean> {
        private final String mAccountName;

        public AddBlogAsyncTask(String accountName) {
            mAccountName = accountName;
        }

        @Override
        protected Boolean doInBackground(BlogElement... blogs) {
            if (blogs == null || blogs.length != 1) {
                return false;
            }

            BlogElement blog = blogs[0];

            if (mAppStateManager.isDataMigratedToDB()) {
                if (mAccountName != null && blog != null) {
                    blog.accountName = mAccountName;
                    if (mAppDataBase.blogElementDao().findByAccountAndBlogName(mAccountName, blog.name) == null) {
                        mAppDataBase.blogElementDao().insertAll(blog);
                    }
                }
            } else {
                SharedPreferences accountStore = mApplicationContext.getSharedPreferences(mAccountName, Context.MODE_PRIVATE);
                String cachedBlogsJextAsGson = accountStore.getString(mApplicationContext.getString(R.string.pref_value_favorite_blogs), "[]");

                Gson gson = new Gson();
                Type collectionType = new TypeToken<List<BlogElement>>() {
                }.getType();
                List<BlogElement> cachedBlogs = gson.fromJson(cachedBlogsJextAsGson, collectionType);

                for (BlogElement storedBlog : cachedBlogs) {
                    if (storedBlog.name.equals(blog.name)) {
                        return false;
                    }
                }

                cachedBlogs.add(blog);

                // Written here, as RemoveBlogAsyncTask does, so the next queued task reads this list.
                updateAccountBlogs(mAccountName, cachedBlogs);
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        }
    }
}
