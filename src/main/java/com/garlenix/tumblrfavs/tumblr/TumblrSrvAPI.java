/*
 * Builds request URLs for Tumblr's blog service endpoint, fetches them asynchronously with the
 * shared OkHttp client, and turns the JSON replies into BlogElement and UnitPost objects for the
 * caller's callbacks. Each public load method checks and normalizes the blog name, builds a query
 * URL and hands it to one of the private doAsync request methods. Those methods attach headers
 * from getHeaders, time the call with a Firebase Performance trace, strip the body down to its
 * outer braces, parse it, and call the success or failure callback on OkHttp's worker thread. For
 * several blogs at once, BlockInfoProcessor collects the per-request results and reports once when
 * every request has finished.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to query tumblr's server
 */
public class TumblrSrvAPI implements ITumblrAPIWrapper {
    /**
     * Tag for every Log call in this class, taken from the class's simple name.
     */
    private static final String LOGTAG = TumblrSrvAPI.class.getSimpleName();
    /**
     * Shared client injected by the constructor; every request made by this class is created from
     * it with newCall.
     */
    private OkHttpClient mClient;

    // Firebase trace constants
    private static final String BLOG_INFO_TRACE = "blog_info_request_trace";
    /**
     * Each request kind has three names: the trace that times it, a success metric and an error
     * metric. Each outcome increments exactly one of the two metrics by 1 before the trace is
     * stopped.
     */
    private static final String BLOG_INFO_SUCCESS = "blog_info_request_success";
    private static final String BLOG_INFO_ERROR = "blog_info_request_error";
    private static final String BLOG_POSTS_TRACE = "blog_posts_request_trace";
    private static final String BLOG_POSTS_SUCCESS = "blog_posts_request_success";
    private static final String BLOG_POSTS_ERROR = "blog_posts_request_error";
    private static final String BLOG_POST_TRACE = "blog_post_request_trace";
    private static final String BLOG_POST_SUCCESS = "blog_post_request_success";
    private static final String BLOG_POST_ERROR = "blog_post_request_error";

    /**
     * Gathers the results of a batch of blog info requests, which complete on OkHttp threads in
     * any order, and calls the final callback when the last one reports. Both entry points are
     * synchronized because several responses can arrive at the same time and update the counters.
     */
    private static class BlockInfoProcessor {
        /**
         * Number of requests in the batch; the final callback fires when successes plus failures
         * reach this total.
         */
        private int mNumberRequests;
        /**
         * Count of requests that returned a 200 and parsed, including those whose parsed blog
         * element was null.
         */
        private int mfinishedRequestsCnt = 0;
        /**
         * Count of failed requests; only incremented when not every result is required.
         */
        private int mfailedRequestsCnt = 0;
        /**
         * Results in arrival order, not in the order of the blog names; this same list is passed
         * to the final callback.
         */
        private List<BlogElement> mBlogs = new ArrayList<>();
        private IBlogInfoCallback mFinishedCallback;
        /**
         * When true, any single failure fails the whole batch instead of being skipped.
         */
        private boolean mAllRequired;
        /**
         * Makes sure loadBlogInfoFailed is reported once per batch even if several requests fail.
         */
        private boolean exceptionDetected = false;

        /**
         * numberRequests must equal the number of requests actually enqueued, or the final
         * callback never fires or fires early.
         */
        public BlockInfoProcessor(int numberRequests, IBlogInfoCallback finishedCallback, boolean allRequired) {
            mNumberRequests = numberRequests;
            mFinishedCallback = finishedCallback;
            mAllRequired = allRequired;
        }

        /**
         * In all-required mode the first failure is passed on and later failures are ignored. The
         * failure is not counted, so the sum can no longer reach the total and blogInfoLoaded is
         * not called for this batch. Otherwise the failure is counted and, if it was the last
         * pending request, the blogs gathered so far are delivered. Example: 3 requests, 2 succeed
         * and the third fails, giving 2 + 1 = 3 and a list of 2 blogs. The exception may be null
         * for an HTTP error.
         */
        public synchronized void exceptionDetected(Exception e) {
            if (mAllRequired) {
                // There was a problem with a request and we need all the info.
                if (!exceptionDetected) {
                    // Set before the callback runs so that a failure arriving later in this batch
                    // is ignored.
                    exceptionDetected = true;
                    mFinishedCallback.loadBlogInfoFailed(e);
                }
                return;
            }
            // Check if this was the last callback
            if (mNumberRequests == mfinishedRequestsCnt + ++mfailedRequestsCnt) {
                // This was the last request return the posts found
                mFinishedCallback.blogInfoLoaded(mBlogs);
            }
        }

        /**
         * A null element, which createBlogElements returns for a reply with a bad status or no
         * blog data, still counts as finished but adds nothing to the list.
         */
        public synchronized void blogInfoLoaded(BlogElement blogElement) {
            ++mfinishedRequestsCnt;

            if (blogElement != null) {
                mBlogs.add(blogElement);
            }

            // Check if this was the last callback
            if (mNumberRequests == mfinishedRequestsCnt + mfailedRequestsCnt) {
                // Example: 3 requests where one fails without the all-required flag and two
                // succeed, one of them with a null element; the third arrival makes 2 + 1 = 3 and
                // delivers a list holding one blog.
                mFinishedCallback.blogInfoLoaded(mBlogs);
            }
        }
    }

    /**
     * Reusing the caller's client shares its connection pool, timeouts and interceptors across
     * every request this class makes.
     */
    public TumblrSrvAPI(OkHttpClient client) {
        mClient = client;
    }

    private static Headers getHeaders() {
        Map<String, String> headerMap = new HashMap<>();
        // The Remote Config key is itself read from a string resource via the application context.
        String headerMapJson = FirebaseRemoteConfig.getInstance()
                .getString(TumblrFavoritesApplication.getAppContext()
                .getString(R.string.app_rc_tumblr_api_srv_header_map));

        // A JSONException anywhere in parsing, either a value that is not a JSON object or an
        // entry that cannot be read as a string, sends control to the fallback below.
        try {
            JSONObject mapObject = new JSONObject(headerMapJson);

            // Every key becomes a header, with its value read as a string.
            Iterator<String> keys = mapObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                headerMap.put(key, mapObject.getString(key));
            }
        }
        catch (JSONException e) {
            // Entries added before the failing key are discarded so the fallback set is never
            // mixed with part of the remote map.
            headerMap.clear();

            // Just in case add the original values
            headerMap.put("X-Requested-With", "XMLHttpRequest");
            headerMap.put("Host", "www.tumblr.com");
            headerMap.put("Referer", "https://www.tumblr.com/dashboard");
        }

        // Headers.of builds an immutable header set; the request builders below replace all
        // default headers with it.
        return Headers.of(headerMap);
    }

    /**
     * Load a blog from the tumblr server based on the name
     */
    @Override
    public void loadBlogInfo(String blogName, IBlogInfoCallback loaderCallback) {
        // Returns without calling the callback when the name is null or empty, so callers get no
        // reply in that case. The blog name is put into the query string as given, without URL
        // encoding, and the request asks for one post only, from which the blog's info is read.
        if (null == blogName || blogName.equals("")) {
            return;
        }

        // Strip .tumblr.com if present
        String name = (blogName.endsWith(".tumblr.com")) ? blogName.substring(0, blogName.indexOf(".tumblr.com")) : blogName;

        // The IBlogInfoCallback overload is chosen here, so an HTTP error also starts the web view
        // dashboard load.
        doAsyncBlogInfoRequest("https://www.tumblr.com/svc/indash_blog?tumblelog_name_or_id=" + name + "&post_id=&limit=1&offset=0&should_bypass_safemode=false&should_bypass_tagfiltering=false", loaderCallback);
    }

    /**
     * Asks for a single post by id; the reply yields both the blog's header data, with the
     * toolbar-sized avatar, and the post list.
     */
    @Override
    public void loadBlogPost(String blogName, long postId, IPostInfoCallback loaderCallback) {
        // A null or empty name returns without calling the callback.
        if (null == blogName || blogName.equals("")) {
            return;
        }

        // Strip .tumblr.com if present
        String name = (blogName.endsWith(".tumblr.com")) ? blogName.substring(0, blogName.indexOf(".tumblr.com")) : blogName;

        // Example: blog "staff.tumblr.com" and postId 123 give
        // tumblelog_name_or_id=staff&post_id=123.
        doAsyncBlogPostRequest("https://www.tumblr.com/svc/indash_blog?tumblelog_name_or_id=" + name + "&post_id=" + postId + "&should_bypass_safemode=false&should_bypass_tagfiltering=false", loaderCallback);
    }

    /**
     * Pages through a blog's posts using limit and offset; the result goes to the
     * IPostInfoCallback with the blog data and the parsed posts.
     */
    @Override
    public void loadBlogPosts(String blogName, int offset, int limit, String pagination, IPostInfoCallback loaderCallback) {
        // A null or empty name returns without calling the callback.
        if (null == blogName || blogName.equals("")) {
            return;
        }

        // Strip .tumblr.com if present
        String name = (blogName.endsWith(".tumblr.com")) ? blogName.substring(0, blogName.indexOf(".tumblr.com")) : blogName;

        // Build the post feed URL
        StringBuilder postsUrl = new StringBuilder("https://www.tumblr.com/svc/indash_blog?tumblelog_name_or_id=" +
                name +
                "&post_id=&limit="+limit+"&offset="+offset+"&should_bypass_safemode=false&should_bypass_tagfiltering=false&can_modify_safe_mode=true");

        // Example: name "staff", limit 20 and offset 40 give
        // ...tumblelog_name_or_id=staff&post_id=&limit=20&offset=40... followed by the fixed
        // flags.
        doAsyncBlogPostsRequest(postsUrl.toString(), loaderCallback);
    }

    /**
     * Builds one URL per usable name and starts all requests at once with a shared
     * BlockInfoProcessor. Results come back in completion order, not in the order of blogNames. If
     * every name is skipped, the processor has a total of 0 and no request starts, so the callback
     * is never called.
     */
    @Override
    public void loadBlogsInfo(String[] blogNames, IBlogInfoCallback loaderCallback, boolean allRequired) {
        // Holds request URLs, not blog names, despite the variable name.
        List<String> loadedBlogs = new ArrayList<>();

        // Load the new blogs
        for (int i = 0; i < blogNames.length; i++) {
            // A bare ".tumblr.com" is skipped because stripping the suffix would leave an empty
            // name.
            if (null == blogNames[i] || blogNames[i].equals("") || blogNames[i].equals(".tumblr.com")) {
                continue;
            }

            // Example: "staff.tumblr.com" becomes tumblelog_name_or_id=staff; "staff" is used as
            // given.
            if (blogNames[i].endsWith(".tumblr.com")) {
                // We have a full name so build the url.
                loadedBlogs.add("https://www.tumblr.com/svc/indash_blog?tumblelog_name_or_id=" + blogNames[i].substring(0, blogNames[i].indexOf(".tumblr.com")) + "&post_id=&limit=1&offset=0&should_bypass_safemode=false&should_bypass_tagfiltering=false");
            }
            else {
                loadedBlogs.add("https://www.tumblr.com/svc/indash_blog?tumblelog_name_or_id=" + blogNames[i] + "&post_id=&limit=1&offset=0&should_bypass_safemode=false&should_bypass_tagfiltering=false");
            }
        }

        // Create the processor
        BlockInfoProcessor processor = new BlockInfoProcessor(loadedBlogs.size(), loaderCallback, allRequired);

        // Iterate and load the blogs
        for (String blog : loadedBlogs) {
            // The processor is created after every URL is built, so its total is fixed before any
            // response can arrive.
            doAsyncBlogInfoRequest(blog, processor);
        }
    }

    /**
     * Runs one blog info request for a single caller. Every outcome stops the trace, records one
     * metric and calls the callback exactly once, always on an OkHttp worker thread rather than
     * the main thread.
     */
    private void doAsyncBlogInfoRequest(final String url, final IBlogInfoCallback loaderCallback) {
        // The trace starts before the request is built, so its time includes header lookup and the
        // network round trip.
        final Trace blogInfoRequestTrace = FirebasePerformance.getInstance().newTrace(BLOG_INFO_TRACE);
        blogInfoRequestTrace.start();

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders())
                .build();

        // Enqueueing through FirebasePerfOkHttpClient lets Firebase Performance record the network
        // request as well as the custom trace.
        Call call = mClient.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network-level failures such as no connection or timeouts arrive here; they are
                // reported to Crashlytics before the callback is told.
                FirebaseCrashlytics.getInstance().recordException(e);
                blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                blogInfoRequestTrace.stop();

                // There was an error
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                loaderCallback.loadBlogInfoFailed(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only status 200 is parsed; every other status, including other 2xx codes, is
                // treated as an HTTP error.
                if (response.code() == 200){
                    // We got a valid response.
                    String body = response.body().string();

                    // Strip it down to get just what we want using {}

                    try {
                        // Keeps the text from the first "{" to the last "}" so any prefix or
                        // suffix around the JSON is dropped. Example: a body of xx{"meta":{}}yy
                        // becomes {"meta":{}}. A body without braces makes substring throw, which
                        // the outer catch handles.
                        String strippedString = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                        Log.d(LOGTAG, strippedString);

                        JSONObject serverResponse;
                        try {
                            // A JSONException from parsing or from a missing field in
                            // createBlogElements lands in the inner catch.
                            serverResponse = new JSONObject(strippedString);

                            // Got a valid JSON string from the server
                            Log.d(LOGTAG, "Received valid blog info for " + url);

                            // true asks for the gallery-sized avatar URL; a null result still goes
                            // to blogInfoLoaded as a success.
                            BlogElement blogElement = createBlogElements(serverResponse, true);

                            blogInfoRequestTrace.incrementMetric(BLOG_INFO_SUCCESS, 1);
                            blogInfoRequestTrace.stop();

                            // A runtime exception thrown by the callback itself is caught by the
                            // outer catch below.
                            loaderCallback.blogInfoLoaded(blogElement);
                        } catch (JSONException e) {
                            // Reached when the stripped text is not valid JSON or a required field
                            // is missing or of the wrong type.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                            blogInfoRequestTrace.stop();

                            Log.e(LOGTAG, "Not a valid JSON string: " + e.getMessage());
                            loaderCallback.loadBlogInfoFailed(e);
                        }
                    } catch (Exception e) {
                        // Catches everything else in the block, such as the substring range error
                        // when the body has no braces.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                        blogInfoRequestTrace.stop();

                        Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                        loaderCallback.loadBlogInfoFailed(e);
                    }
                }
                else {
                    // Non-200 branch: the body is never read, so it is closed explicitly to
                    // release the connection.
                    blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                    blogInfoRequestTrace.stop();

                    // HTTP Error
                    Log.e(LOGTAG, "HTTP error with post code: " + response.code());
                    response.close();

                    // Starts TumblrApiManager.loadDashboardViaWebView on the main thread through a
                    // main-looper Handler, because this callback runs on an OkHttp thread.
                    new Handler(Looper.getMainLooper()).post(() -> TumblrApiManager.loadDashboardViaWebView(null));

                    // null signals an HTTP error rather than an exception, so callbacks must
                    // accept a null argument.
                    loaderCallback.loadBlogInfoFailed(null);
                }
            }
        });
    }

    /**
     * Same request and parsing as the single-caller overload, but every result goes to the batch
     * processor. Unlike that overload, an HTTP error here does not start the web view dashboard
     * load.
     */
    private void doAsyncBlogInfoRequest(final String url, final BlockInfoProcessor loaderCallback) {
        final Trace blogInfoRequestTrace = FirebasePerformance.getInstance().newTrace(BLOG_INFO_TRACE);
        blogInfoRequestTrace.start();

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders())
                .build();

        Call call = mClient.newCall(request);
        // All requests in a batch share one processor, whose synchronized methods keep the
        // counters consistent while responses arrive in parallel.
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                blogInfoRequestTrace.stop();

                // There was an error
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                // A network failure counts toward the batch total unless every result is required.
                loaderCallback.exceptionDetected(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only status 200 is parsed; every other status goes to the else branch.
                if (response.code() == 200){
                    // We got a valid response.
                    String body = response.body().string();

                    // Strip it down to get just what we want using {}

                    try {
                        // Same brace stripping as the single-caller overload; a body without
                        // braces throws and reaches the outer catch.
                        String strippedString = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                        Log.d(LOGTAG, strippedString);

                        JSONObject serverResponse;
                        try {
                            serverResponse = new JSONObject(strippedString);

                            // Got a valid JSON string from the server
                            Log.d(LOGTAG, "Received valid blog info for " + url);

                            // A null element still counts as a finished request, which keeps the
                            // batch total reachable.
                            BlogElement blogElement = createBlogElements(serverResponse, true);

                            blogInfoRequestTrace.incrementMetric(BLOG_INFO_SUCCESS, 1);
                            blogInfoRequestTrace.stop();

                            loaderCallback.blogInfoLoaded(blogElement);
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                            blogInfoRequestTrace.stop();

                            Log.e(LOGTAG, "Not a valid JSON string: " + e.getMessage());
                            loaderCallback.exceptionDetected(e);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                        blogInfoRequestTrace.stop();

                        Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                        // Any non-JSON error, including the substring range error, is reported to
                        // the processor as a failure.
                        loaderCallback.exceptionDetected(e);
                    }
                }
                else {
                    blogInfoRequestTrace.incrementMetric(BLOG_INFO_ERROR, 1);
                    blogInfoRequestTrace.stop();

                    // HTTP Error
                    Log.e(LOGTAG, "HTTP error with post code: " + response.code());
                    // The unread body is closed to release the connection before the failure is
                    // reported.
                    response.close();

                    // null marks an HTTP error; in all-required mode it is passed on unchanged to
                    // loadBlogInfoFailed.
                    loaderCallback.exceptionDetected(null);
                }
            }
        });
    }

    /**
     * Fetches one post; parsing yields both the blog header and the post list from the same JSON
     * object.
     */
    private void doAsyncBlogPostRequest(final String url, final IPostInfoCallback loaderCallback) {
        final Trace blogPostRequestTrace = FirebasePerformance.getInstance().newTrace(BLOG_POST_TRACE);
        blogPostRequestTrace.start();

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders())
                .build();

        Call call = mClient.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                blogPostRequestTrace.incrementMetric(BLOG_POST_ERROR, 1);
                blogPostRequestTrace.stop();

                // There was an error
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                loaderCallback.loadPostInfoFailed(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200){
                    // We got a valid response.
                    String body = response.body().string();

                    // Strip it down to get just what we want using {}

                    try {
                        // Same first-brace to last-brace stripping as the blog info requests.
                        String strippedString = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                        Log.d(LOGTAG, strippedString);

                        JSONObject serverResponse;
                        try {
                            serverResponse = new JSONObject(strippedString);

                            // Got a valid JSON string from the server
                            Log.d(LOGTAG, "Received valid blog info for " + url);

                            // false selects the smaller toolbar avatar size.
                            BlogElement blogElement = createBlogElements(serverResponse, false);
                            // Returns an empty list, never null, when the status is bad or there
                            // are no posts.
                            List<UnitPost> posts = createPosts(serverResponse);

                            blogPostRequestTrace.incrementMetric(BLOG_POST_SUCCESS, 1);
                            blogPostRequestTrace.stop();

                            // blogElement may be null while posts is still a list, so callers must
                            // handle a null blog with an empty list.
                            loaderCallback.postInfoLoaded(blogElement, posts);
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            blogPostRequestTrace.incrementMetric(BLOG_POST_ERROR, 1);
                            blogPostRequestTrace.stop();

                            Log.e(LOGTAG, "Not a valid JSON string: " + e.getMessage());
                            loaderCallback.loadPostInfoFailed(e);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        blogPostRequestTrace.incrementMetric(BLOG_POST_ERROR, 1);
                        blogPostRequestTrace.stop();

                        Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                        // Non-JSON failures, including the substring range error for a body
                        // without braces, end here.
                        loaderCallback.loadPostInfoFailed(e);
                    }
                }
                else {
                    blogPostRequestTrace.incrementMetric(BLOG_POST_ERROR, 1);
                    blogPostRequestTrace.stop();

                    // HTTP Error
                    Log.e(LOGTAG, "HTTP error with post code: " + response.code());
                    response.close();

                    // Like the single blog info request, an HTTP error here also starts the web
                    // view dashboard load on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> TumblrApiManager.loadDashboardViaWebView(null));

                    // A null argument marks an HTTP error rather than an exception.
                    loaderCallback.loadPostInfoFailed(null);
                }
            }
        });
    }

    /**
     * Fetches a page of posts for a blog; on an HTTP error it only reports failure and does not
     * start the web view load.
     */
    private void doAsyncBlogPostsRequest(final String url, final IPostInfoCallback loaderCallback) {
        final Trace blogPostsRequestTrace = FirebasePerformance.getInstance().newTrace(BLOG_POSTS_TRACE);
        blogPostsRequestTrace.start();

        Request request = new Request.Builder()
                .url(url)
                .headers(getHeaders())
                .build();

        Call call = mClient.newCall(request);
        FirebasePerfOkHttpClient.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                blogPostsRequestTrace.incrementMetric(BLOG_POSTS_ERROR, 1);
                blogPostsRequestTrace.stop();

                // There was an error
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                loaderCallback.loadPostInfoFailed(e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response.code() == 200){
                    // We got a valid response.
                    String body = response.body().string();

                    // Strip it down to get just what we want using {}

                    try {
                        // Same brace stripping; a body with no braces raises a range error handled
                        // by the outer catch.
                        String strippedString = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                        Log.d(LOGTAG, strippedString);

                        JSONObject serverResponse;
                        try {
                            serverResponse = new JSONObject(strippedString);

                            // Got a valid JSON string from the server
                            Log.d(LOGTAG, "Received valid blog info for " + url);

                            // getPostsCnt throws JSONException when "meta" or "status" has the
                            // wrong type, sending control to the inner catch before anything else
                            // is parsed.
                            getPostsCnt(serverResponse);
                            // The blog data comes from the first post of the page, with the
                            // toolbar-sized avatar.
                            BlogElement blogElement = createBlogElements(serverResponse, false);
                            // The list may be empty on the last page or when the status is not
                            // 200.
                            List<UnitPost> posts = createPosts(serverResponse);

                            blogPostsRequestTrace.incrementMetric(BLOG_POSTS_SUCCESS, 1);
                            blogPostsRequestTrace.stop();

                            // Called on the OkHttp worker thread; callers that update UI must
                            // switch threads themselves.
                            loaderCallback.postInfoLoaded(blogElement, posts);
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            blogPostsRequestTrace.incrementMetric(BLOG_POSTS_ERROR, 1);
                            blogPostsRequestTrace.stop();

                            Log.e(LOGTAG, "Not a valid JSON string: " + e.getMessage());
                            loaderCallback.loadPostInfoFailed(e);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        blogPostsRequestTrace.incrementMetric(BLOG_POSTS_ERROR, 1);
                        blogPostsRequestTrace.stop();

                        Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                        loaderCallback.loadPostInfoFailed(e);
                    }
                }
                else {
                    blogPostsRequestTrace.incrementMetric(BLOG_POSTS_ERROR, 1);
                    blogPostsRequestTrace.stop();

                    // HTTP Error
                    Log.e(LOGTAG, "HTTP error with post code: " + response.code());
                    // The unread body is closed to release the connection.
                    response.close();

                    // null marks an HTTP error rather than an exception.
                    loaderCallback.loadPostInfoFailed(null);
                }
            }
        });
    }

    /**
     * Reads the blog's header data from the "blog" object of the first post in response.posts.
     * Returns null when meta is missing, its status is not 200, or response, posts, the first post
     * or its blog is absent. A missing title, name, description or updated field throws
     * JSONException instead of returning null.
     */
    private BlogElement createBlogElements(JSONObject serverResponse, boolean getLargeAvatar) throws JSONException {
        if (serverResponse.has("meta")) {
            JSONObject metaJson = serverResponse.getJSONObject("meta");

            // getInt throws JSONException if "status" is missing or not a number, so a meta object
            // without it fails the request instead of returning null.
            int status = metaJson.getInt("status");

            if (status != 200) {
                return null;
            }
        }
        else {
            // A response without "meta" is not accepted
            return null;
        }

        // Meta has passed the check here; from this point every missing level returns null.
        if (serverResponse.has("response")) {
            JSONObject responseJson = serverResponse.getJSONObject("response");
            if (responseJson.has("posts")) {
                JSONArray postsArray = responseJson.getJSONArray("posts");
                if (postsArray.length() > 0) {
                    // Only the first post is read, since blog fields are the same for every post
                    // of one blog.
                    JSONObject postObject = postsArray.getJSONObject(0);
                    if (postObject.has("blog")) {
                        JSONObject blog = postObject.getJSONObject("blog");

                        // A new element is filled only from the JSON; the avatar URL comes from
                        // AccountManager for the chosen size.
                        BlogElement blogElement = new BlogElement();
                        blog.getString("name");
                        blogElement.title = blog.getString("title");
                        blogElement.name = blog.getString("name");
                        blogElement.description = blog.getString("description");
                        blogElement.updated = blog.getLong("updated");

                        // true, used by the blog info requests, picks the gallery size; false,
                        // used by the post requests, picks the toolbar size.
                        if (getLargeAvatar) {
                            blogElement.avatarUrl = AccountManager.getAvatar(blogElement.name, Constants.AVATAR_BLOG_GALLERY_SIZE);
                        }
                        else {
                            blogElement.avatarUrl = AccountManager.getAvatar(blogElement.name, Constants.AVATAR_BLOG_TOOLBAR_SIZE);
                        }

                        // If avatarUpdated is still unset it becomes the current time in seconds;
                        // otherwise it is raised to the blog's updated value when that is later.
                        // Example: updated 1700 and avatarUpdated 1600 give 1700.
                        if (null == blogElement.avatarUpdated) {
                            blogElement.avatarUpdated = System.currentTimeMillis() / 1000;
                        }
                        else if (blogElement.updated > blogElement.avatarUpdated) {
                            blogElement.avatarUpdated = blogElement.updated;
                        }

                        return blogElement;
                    }
                    else {
                        // No blog in the posts array of the response array
                        return null;
                    }
                }
                else {
                    // The posts array of the response array has no entries
                    return null;
                }
            }
            else {
                // The response array returned has no "posts" array
                return null;
            }
        }

        // The post object has no "response" object
        return null;
    }

    /**
     * Returns the number of posts in response.posts, or 0 when meta is missing, its status is not
     * 200, or response or posts is absent. It applies the same status check as createBlogElements.
     */
    private int getPostsCnt(JSONObject serverResponse) throws JSONException {
        if (serverResponse.has("meta")) {
            JSONObject metaJson = serverResponse.getJSONObject("meta");

            int status = metaJson.getInt("status");

            // A non-200 meta status counts as no posts rather than an error.
            if (status != 200) {
                return 0;
            }
        }
        else {
            return 0;
        }

        if (serverResponse.has("response")) {
            JSONObject responseJson = serverResponse.getJSONObject("response");
            if (responseJson.has("posts")) {
                JSONArray postsArray = responseJson.getJSONArray("posts");

                // The count includes posts without a "blog" object, which createPosts skips, so it
                // can be larger than the parsed list.
                return postsArray.length();
            }
        }

        return 0;
    }

    /**
     * Converts each post that has a "blog" object into UnitPost entries, in the order of the JSON
     * array. Returns an empty list rather than null when meta is missing or its status is not 200.
     */
    private List<UnitPost> createPosts(JSONObject serverResponse) throws JSONException {
        // Created first so each early return hands back the same empty, modifiable list.
        List<UnitPost> postsList = new ArrayList<>();

        if (serverResponse.has("meta")) {
            JSONObject metaJson = serverResponse.getJSONObject("meta");

            int status = metaJson.getInt("status");

            if (status != 200) {
                return postsList;
            }
        }
        else {
            return postsList;
        }

        if (serverResponse.has("response")) {
            JSONObject responseJson = serverResponse.getJSONObject("response");
            if (responseJson.has("posts")) {
                JSONArray postsArray = responseJson.getJSONArray("posts");
                // A JSONException from any post, such as a blog without "name", aborts the whole
                // list and is thrown to the caller.
                for (int i = 0; i < postsArray.length(); i++) {
                    JSONObject postObject = postsArray.getJSONObject(i);
                    // Posts without a "blog" object are skipped instead of failing the page.
                    if (postObject.has("blog")) {
                        JSONObject blogJson = postObject.getJSONObject("blog");
                        String blogName = blogJson.getString("name");

                        // UnitPost.build returns a collection for one JSON post, so addAll is
                        // used; API_SVC marks the posts as parsed from this service's reply
                        // format.
                        postsList.addAll(UnitPost.build(blogName, postObject, UnitPost.RESPONSE_TYPE.API_SVC));
                    }
                }
            }
        }

        // Reached both after the loop and when response or posts is missing, in which case the
        // list is empty.
        return postsList;
    }
}
