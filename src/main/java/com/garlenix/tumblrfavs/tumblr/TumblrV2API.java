/*
 * Wraps Tumblr v2 API calls by finding the OAuth request credentials stored for an account and
 * starting AsyncTask loaders that report back through callbacks. Many public methods take the same
 * path: get the current account name from AccountManager, look up its UserRequestCredentials by
 * the key store's consumer key, then start a task with key, secret, token and verifier as its
 * first four arguments, or call handleActiveKeyMissing when no credential is stored. loadBlogPosts
 * and loadBlogsInfo pass their work to private helpers. The OAuth methods take the consumer key
 * and secret straight from the key store, and loadUserDashboard alone uses the OkHttp client
 * directly.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IAccounts;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IFollowBlogCallback;
import com.garlenix.tumblrfavs.interfaces.ILikedCallback;
import com.garlenix.tumblrfavs.interfaces.IOAuth;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IUserInfoCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.repositories.LikesRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tasks.BlogInfoLoader;
import com.garlenix.tumblrfavs.tasks.FollowBlog;
import com.garlenix.tumblrfavs.tasks.GetTumblerOAuthTask;
import com.garlenix.tumblrfavs.tasks.GetTumblrBlogPosts;
import com.garlenix.tumblrfavs.tasks.GetTumblrBlogs;
import com.garlenix.tumblrfavs.tasks.GetTumblrLikes;
import com.garlenix.tumblrfavs.tasks.LikeBlogPost;
import com.garlenix.tumblrfavs.tasks.PostInfoLoader;
import com.garlenix.tumblrfavs.tasks.StoreToken;
import com.garlenix.tumblrfavs.tasks.TumblrAccountTask;
import com.garlenix.tumblrfavs.tasks.UserInfoLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state, so each call reads the current account and credentials again at the
 * moment it is made.
 */
public class TumblrV2API implements ITumblrAPIWrapper {

    private static final String LOGTAG = "TumblrV2API";

    /**
     * Supplies the consumer key used as the lookup key for stored credentials, and the consumer
     * secret for the OAuth and user-info tasks.
     */
    private final TumblrKeyStore mKeyStore;
    private final AccountManager mAccountManager;
    /**
     * Used only by loadUserDashboard; every other request is made inside a task.
     */
    private OkHttpClient mClient;

    public TumblrV2API(OkHttpClient client, TumblrKeyStore keyStore, AccountManager accountManager) {
        mAccountManager = accountManager;
        mKeyStore = keyStore;
        mClient = client;
    }

    /**
     * Copies the blog names into a list and hands them, together with the blog elements already
     * stored for the account, to BlogInfoLoader. blogs must not be null; loadBlogsInfo only calls
     * this with at least one name.
     */
    private void retrieveBlogInformation(Account acc, String[] blogs, final IBlogInfoCallback callBack) {
        List<BlogElement> blogElements = mAccountManager.getAccountBlogs(acc.name);
        List<String> bloglist = new ArrayList<String>();

        for (int i = 0; i < blogs.length; ++i) {
            bloglist.add(blogs[i]);
        }

        UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(acc.name, mKeyStore.getConsumerKey());
        if (urc != null) {
            // THREAD_POOL_EXECUTOR lets this load run alongside other tasks instead of waiting in
            // the default serial AsyncTask queue.
            new BlogInfoLoader(callBack, bloglist, blogElements).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier);
        } else {
            mKeyStore.handleActiveKeyMissing();
        }

    }

    /**
     * The offset travels as the sixth string argument after the blog name; a null account starts
     * no request and gives no callback.
     */
    private void retrieveBlogPosts(Account acc, String blogname, int offset, final IPostInfoCallback callBack) {
        if (acc != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(acc.name,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                new GetTumblrBlogPosts(acc.name, callBack).execute(urc.key, urc.secret, urc.oauthToken,
                        urc.oauthVerifier, blogname, String.valueOf(offset));
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * Fetches the blogs the account follows, passing the account's stored blog elements so the
     * task has them alongside the fetched list.
     */
    private void retrieveFollowedBlogs(Account acc, final IBlogInfoCallback callBack) {
        if (acc != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(acc.name,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                List<BlogElement> blogElements = mAccountManager.getAccountBlogs(acc.name);
                new GetTumblrBlogs(blogElements, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urc.key,
                        urc.secret, urc.oauthToken, urc.oauthVerifier);
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * The offset is sent as its decimal string, so offset 40 reaches GetTumblrLikes as "40"; a
     * null account does nothing.
     */
    private void retrieveLikes(Account acc, int offset, IPostInfoCallback callBack) {
        if (acc != null) {

            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(acc.name,
                    mKeyStore.getConsumerKey());
            // When no credential exists, nothing is sent and handleActiveKeyMissing is called.
            if (urc != null) {
                Log.d(LOGTAG, "Tumblr API 2 Wrapper retrieves likes for " + acc.name + " and offset " + offset);
                new GetTumblrLikes(acc.name, callBack).execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier,
                        String.valueOf(offset));
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * Returns silently for a null list or when the posts do not all share one id. Only the first
     * post's reblog_key is sent, while the whole list goes to LikeBlogPost. The task is built
     * before the account check, so with no current account it is never executed.
     */
    public void dislikePost(List<UnitPost> posts, final ILikedCallback callBack) {
        if (posts == null) {
            return;
        }

        if (!LikeBlogPost.postsHaveSameId(posts)) {
            return;
        }

        UnitPost pos = posts.get(0);
        LikeBlogPost lbp = new LikeBlogPost(callBack, posts);

        String accountName = mAccountManager.getCurrentAccountName();
        if (accountName != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                // Constants.POST_OPERATION_DISLIKE is the only argument that sets this call apart
                // from likePost.
                lbp.execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier, pos.reblog_key, Constants.POST_OPERATION_DISLIKE);
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * The follow flag goes to the FollowBlog constructor, not into the execute arguments, which
     * carry just the credentials and the blog name.
     */
    public void followBlog(String blogName, boolean follow, final IFollowBlogCallback callback) {
        String accountName = mAccountManager.getCurrentAccountName();
        if (accountName != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                FollowBlog task = new FollowBlog(callback, follow);
                task.execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier, blogName);
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * Requires an OAuthResult whose requestToken is set; its token, token secret and the given
     * password are the three execute arguments.
     */
    public void getAccessToken(GetTumblerOAuthTask.OAuthResult result, String password, IOAuth callback) {
        new GetTumblerOAuthTask(callback, mKeyStore.getConsumerKey(), mKeyStore.getConsumerSecret()).execute(
                result.requestToken.getToken(), result.requestToken.getTokenSecret(), password);
    }

    /**
     * Runs the same task type as getAccessToken, but with no execute arguments at all.
     */
    public void getRequestToken(IOAuth callback) {
        new GetTumblerOAuthTask(callback, mKeyStore.getConsumerKey(), mKeyStore.getConsumerSecret()).execute();
    }

    /**
     * Same checks and flow as dislikePost, sending Constants.POST_OPERATION_LIKE instead.
     */
    public void likePost(List<UnitPost> posts, final ILikedCallback callBack) {
        if (posts == null) {
            return;
        }

        if (!LikeBlogPost.postsHaveSameId(posts)) {
            return;
        }

        UnitPost pos = posts.get(0);
        LikeBlogPost lbp = new LikeBlogPost(callBack, posts);

        String accountName = mAccountManager.getCurrentAccountName();
        if (accountName != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                lbp.execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier, pos.reblog_key, Constants.POST_OPERATION_LIKE);
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * Wraps the single blog name in a one-element list and uses the BlogInfoLoader constructor
     * that takes no stored blog elements.
     */
    @Override
    public void loadBlogInfo(String blogname, final IBlogInfoCallback callBack) {
        String accountName = mAccountManager.getCurrentAccountName();

        if (accountName != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                List<String> blogs = new ArrayList<String>();
                blogs.add(blogname);
                new BlogInfoLoader(callBack, blogs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urc.key,
                        urc.secret, urc.oauthToken, urc.oauthVerifier);
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * The post id is passed as its decimal string after the blog name.
     */
    @Override
    public void loadBlogPost(String blogname, long postID, final IPostInfoCallback callback) {
        String accountName = mAccountManager.getCurrentAccountName();

        if (accountName != null) {
            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                new PostInfoLoader(callback).execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier, blogname,
                        String.valueOf(postID));
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * postNumber acts as the request offset. With filter TYPE_LIKED_POSTS the blog name is ignored
     * and the account's likes are fetched; with TYPE_ALL_POSTS that blog's posts are fetched. Any
     * other filter starts no request and no callback.
     */
    @Override
    public void loadBlogPosts(String name, int postNumber, int limit, String filter, final IPostInfoCallback callback) {
        String accountName = mAccountManager.getCurrentAccountName();

        if (accountName != null) {
            Account acc = mAccountManager.getAccount(accountName);

            if (acc != null) {
                if (filter.equals(Constants.TYPE_LIKED_POSTS)) {
                    retrieveLikes(acc, postNumber, callback);
                } else if (filter.equals(Constants.TYPE_ALL_POSTS)) {
                    retrieveBlogPosts(acc, name, postNumber, callback);
                }
            }
        }
    }

    /**
     * A null or empty array fetches the followed blogs; otherwise information for the named blogs
     * is fetched.
     */
    @Override
    public void loadBlogsInfo(String[] blogs, IBlogInfoCallback callback, boolean allRequired) {
        String accountName = mAccountManager.getCurrentAccountName();

        if (accountName != null) {
            Account acc = mAccountManager.getAccount(accountName);

            if (acc != null) {
                if ((blogs != null) && (blogs.length > 0)) {
                    retrieveBlogInformation(acc, blogs, callback);
                } else {
                    retrieveFollowedBlogs(acc, callback);
                }
            }
        }
    }

    /**
     * Unlike retrieveLikes, takes the account name directly without an Account lookup, accepts a
     * long offset and reports to a LikesRepository.ILikeLoader.
     */
    public void loadLikes(String accountName, long offset, final LikesRepository.ILikeLoader callBack) {
        if (accountName != null) {

            UserRequestCredentials urc = mAccountManager.getRequestCredentialByKey(accountName,
                    mKeyStore.getConsumerKey());
            if (urc != null) {
                Log.d(LOGTAG, "Tumblr API 2 Wrapper retrieves all likes for " + accountName);
                new GetTumblrLikes(accountName, callBack).execute(urc.key, urc.secret, urc.oauthToken, urc.oauthVerifier,
                        String.valueOf(offset));
            } else {
                mKeyStore.handleActiveKeyMissing();
            }
        }
    }

    /**
     * Fetches the dashboard page asynchronously through the shared client. The account name is not
     * used in the request.
     */
    public void loadUserDashboard(String accountName) {
        Request request = new Request.Builder()
                .url("https://www.tumblr.com/dashboard")
                .build();
        Call call = mClient.newCall(request);

        // Going through FirebasePerfOkHttpClient lets Firebase Performance trace the call; network
        // failures are sent to Crashlytics.
        FirebasePerfOkHttpClient.enqueue(call, new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // Non-200 responses are closed without any report. This callback runs on an
                // OkHttp worker thread, not the main thread.
                if (response.code() == 200) {
                    // ResponseBody.string() reads the whole body and closes it, so this branch
                    // needs no explicit close.
                    String jsonData = response.body().string();
                    try {
                        // remove the first and last line of possible js code
                        // and
                        // parse the remaining json chunk
                        int jsonStartIndex = jsonData.indexOf("{");
                        int jsonEndIndex = jsonData.lastIndexOf("}");

                        // If the body has no brace, the start index is -1 and substring throws;
                        // the outer catch below records that.
                        jsonData = jsonData.substring(jsonStartIndex, jsonEndIndex + 1);
                        Log.d(LOGTAG, jsonData);

                        JSONObject obj;

                        // The inner catch handles parse errors only, so the outer one sees index
                        // and I/O failures instead.
                        try {
                            obj = new JSONObject(jsonData);
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.e(LOGTAG, "Not a valid JSON string: " + e.getMessage());
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    // Closing the unread response releases its connection back to the client.
                    response.close();
                }
            }
        });
    }

    /**
     * Uses the app's consumer key and secret rather than a stored per-account credential, and runs
     * on the thread-pool executor.
     */
    public void loadUserInfo(String accountName, final IUserInfoCallback callBack) {
        new UserInfoLoader(callBack, accountName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mKeyStore.getConsumerKey(), mKeyStore.getConsumerSecret());
    }

    /**
     * A null result or one without an access token is ignored with no callback.
     */
    public void storeUserTokens(GetTumblerOAuthTask.OAuthResult result, IAccounts callback) {
        if (result != null && result.accessToken != null) {
            new StoreToken(callback).execute(mKeyStore.getConsumerKey(), mKeyStore.getConsumerSecret(),
                    result.accessToken.getToken(), result.accessToken.getTokenSecret());
        }
    }

    /**
     * A null account name is ignored; otherwise TumblrAccountTask gets the name as its only
     * argument.
     */
    public void userLogout(String accountName, IAccounts callback) {
        if (accountName != null) {
            TumblrAccountTask tat = new TumblrAccountTask(callback);
            tat.execute(accountName);
        }
    }

    /**
     * Array form of loadUserInfo, giving UserInfoLoader several account names in one task.
     */
    public void loadUserInfo(String[] accounts, final IUserInfoCallback callBack) {
        new UserInfoLoader(callBack, accounts).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                mKeyStore.getConsumerKey(), mKeyStore.getConsumerSecret());
    }
}
