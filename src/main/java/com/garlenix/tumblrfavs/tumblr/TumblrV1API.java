/*
 * Reads Tumblr blog and post data from the JSON form of the V1 read API, at a blog's
 * /api/read/json path on tumblr.com; a bare blog name gets the .tumblr.com suffix added. Requests
 * go either through OkHttp, enqueued via the Firebase Performance wrapper, or through a WebView
 * whose page is scraped by JsonJavascriptInterface. Both paths cut the JSON object out of the
 * script text and build BlogElement and UnitPost values, using field names from a token map that
 * Firebase Remote Config may override. Results and failures go to the caller's callback.
 * Multi-blog requests instead share a BlockInfoProcessor that counts outcomes before reporting.
 * The static token map is rebuilt on each parse and shared by all instances.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IWebViewHTMLLoaderCallback;
import com.garlenix.tumblrfavs.interfaces.IWebViewJSONLoaderCallback;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Tumblr V1 API.
 */
public class TumblrV1API implements ITumblrAPIWrapper {
    /**
     * Shared with HtmlJavascriptInterface and JsonJavascriptInterface, which log under the same
     * tag.
     */
    static final String LOGTAG = TumblrV1API.class.getSimpleName();

    /**
     * Attached only to the requests made by the batch overload of doAsyncBlogInfoRequest.
     */
    private static final String BLOG_INFO_REQUEST_TAG = "BLOG_INFO_REQUEST_TAG";

    // Json API
    private static final String JSON_FIELD_TUMBLELOG = "tumblelog";
    private static final String JSON_FIELD_BLOG_TITLE = "title";
    private static final String JSON_FIELD_BLOG_NAME = "name";
    private static final String JSON_FIELD_BLOG_DESCRIPTION = "description";
    private static final String JSON_FIELD_POSTS_TOTAL = "posts-total";
    private static final String JSON_FIELD_POSTS = "posts";
    private static final String JSON_FIELD_UNIX_TIMESTAMP = "unix-timestamp";

    /**
     * Keys that the Remote Config JSON must supply; initTokenMap pairs each one with the
     * JSON_FIELD_ default of the same suffix, e.g. TOKEN_POSTS with "posts".
     */
    private static final String TOKEN_TUMBLELOG = "JSON_FIELD_TUMBLELOG";
    private static final String TOKEN_BLOG_TITLE = "JSON_FIELD_BLOG_TITLE";
    private static final String TOKEN_BLOG_NAME = "JSON_FIELD_BLOG_NAME";
    private static final String TOKEN_BLOG_DESCRIPTION = "JSON_FIELD_BLOG_DESCRIPTION";
    private static final String TOKEN_POSTS_TOTAL = "JSON_FIELD_POSTS_TOTAL";
    private static final String TOKEN_POSTS = "JSON_FIELD_POSTS";
    private static final String TOKEN_UNIX_TIMESTAMP = "JSON_FIELD_UNIX_TIMESTAMP";

    private static boolean mFailureMode = false;
    /**
     * Static, so every instance shares it; each createBlogElements and createPosts call overwrites
     * it, and those calls can run on different OkHttp worker threads.
     */
    private static Map<String, String> mTokenMap;
    /**
     * Used for every direct HTTP request; the WebView paths do not use it.
     */
    private OkHttpClient mClient;


    public TumblrV1API(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Builds a BlogElement from a V1 response: title, name and description come from the tumblelog
     * object, the post count from posts-total, an avatar URL from the blog name, and updated from
     * the first post's timestamp. Any missing field throws JSONException. A non-numeric
     * posts-total throws NumberFormatException from Integer.valueOf instead, which the OkHttp
     * paths catch in their general Exception handler.
     */
    private BlogElement createBlogElements(JSONObject jsonResponse, boolean getAvatar) throws JSONException {
        // Reloaded on every parse, so a changed Remote Config value takes effect from the next
        // response.
        mTokenMap = initTokenMap();

        BlogElement blogElement = new BlogElement();
        JSONObject jsonObjectBlog = jsonResponse.getJSONObject(mTokenMap.get(TOKEN_TUMBLELOG));
        blogElement.title = jsonObjectBlog.getString(mTokenMap.get(TOKEN_BLOG_TITLE));
        blogElement.name = jsonObjectBlog.getString(mTokenMap.get(TOKEN_BLOG_NAME));
        blogElement.description = jsonObjectBlog.getString(mTokenMap.get(TOKEN_BLOG_DESCRIPTION));
        // Read as a string and then parsed, so a value of "12" becomes 12.
        blogElement.postCount = Integer.valueOf(jsonResponse.getString(mTokenMap.get(TOKEN_POSTS_TOTAL)));

        // Avatar size depends on whether the blog is shown in the gallery or in the toolbar
        if (getAvatar) {
            blogElement.avatarUrl = AccountManager.getAvatar(blogElement.name, Constants.AVATAR_BLOG_GALLERY_SIZE);
        } else {
            blogElement.avatarUrl = AccountManager.getAvatar(blogElement.name, Constants.AVATAR_BLOG_TOOLBAR_SIZE);
        }

        // An unset avatarUpdated becomes the current time in whole Unix seconds, e.g. 5,250 ms
        // gives 5. A set value is moved forward to updated when updated is later.
        if (blogElement.avatarUpdated == null) {
            blogElement.avatarUpdated = System.currentTimeMillis() / 1000;
        } else {
            if (blogElement.updated > blogElement.avatarUpdated) {
                blogElement.avatarUpdated = blogElement.updated;
            }
        }

        // fetch last post timestamp
        JSONArray posts = jsonResponse.getJSONArray(mTokenMap.get(TOKEN_POSTS));
        // Only the first post is read; an empty array leaves updated as it was.
        if (posts != null && posts.length() > 0) {
            JSONObject singlePost = posts.getJSONObject(0);
            blogElement.updated = singlePost.getLong(mTokenMap.get(TOKEN_UNIX_TIMESTAMP));
        }

        return blogElement;
    }

    /**
     * Turns each entry of the posts array, in order, into UnitPost values; UnitPost.build may
     * return several values per post, and all of them are appended. An empty posts array gives an
     * empty list, and a missing one throws JSONException.
     */
    private List<UnitPost> createPosts(JSONObject jsonResponse, BlogElement blog)
            throws JSONException {
        mTokenMap = initTokenMap();

        List<UnitPost> uposts = new ArrayList<>();
        JSONArray posts = jsonResponse.getJSONArray(mTokenMap.get(TOKEN_POSTS));
        if (posts != null) {
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                // Each post is tagged with blog.name and the API_V1 response type.
                uposts.addAll(UnitPost.build(blog.name, post, UnitPost.RESPONSE_TYPE.API_V1));
            }
        }
        return uposts;
    }

    /**
     * Fetches one blog's info with OkHttp and reports through IBlogInfoCallback: blogInfoLoaded
     * with a gallery-size avatar, or loadBlogInfoFailed with the cause. The callbacks run on an
     * OkHttp worker thread, not the caller's thread. Unlike the BlockInfoProcessor overload, this
     * one parses the body whatever the HTTP status.
     */
    private void doAsyncBlogInfoRequest(final String url, final IBlogInfoCallback loaderCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        FirebasePerfOkHttpClient.enqueue(mClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                loaderCallback.loadBlogInfoFailed(exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so the response needs no separate
                // close here.
                final String body = response.body().string();

                try {
                    // Strips the script wrapper: in "var tumblr_api_read = {...};" the slice runs
                    // from the first "{" through the last "}". A body with no braces gives
                    // substring(-1, 0), and the resulting index exception lands in the outer
                    // catch.
                    final String payloadStr = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                    Log.d(LOGTAG, payloadStr);

                    try {
                        JSONObject jsonResponse = new JSONObject(payloadStr);

                        Log.d(LOGTAG, "Received valid blog info for " + url);

                            BlogElement blogElement = createBlogElements(jsonResponse, true);
                            loaderCallback.blogInfoLoaded(blogElement);

                    } catch (JSONException ex) {
                            // Malformed JSON and missing fields end up here; index errors from the
                            // slice and number errors from posts-total fall through to the outer
                            // catch instead.
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            Log.e(LOGTAG, "Not a valid JSON string: " + ex.getMessage());
                            loaderCallback.loadBlogInfoFailed(ex);
                        }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                    loaderCallback.loadBlogInfoFailed(e);
                }
            }
        });
    }



    /**
     * Fetches a single post by id and reports the blog, with a toolbar-size avatar, and its posts
     * through IPostInfoCallback. Slicing and failure handling match doAsyncBlogInfoRequest.
     */
    private void doAsyncBlogPostRequest(final String url, final IPostInfoCallback loaderCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        FirebasePerfOkHttpClient.enqueue(mClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e(LOGTAG, "Error requesting blog info for " + url);
                loaderCallback.loadPostInfoFailed(exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final String payloadStr = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                    Log.d(LOGTAG, payloadStr);

                    try {
                        JSONObject jsonResponse = new JSONObject(payloadStr);

                        Log.d(LOGTAG, "Received valid blog info for " + url);
                        // createPosts needs the BlogElement for the blog name, so the blog is
                        // built first; a failure in either step reports loadPostInfoFailed and
                        // passes on no partial result.
                        BlogElement blogElement = createBlogElements(jsonResponse, false);
                        List<UnitPost> uposts = createPosts(jsonResponse, blogElement);
                        loaderCallback.postInfoLoaded(blogElement, uposts);

                    } catch (JSONException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        Log.e(LOGTAG, "Not a valid JSON string: " + ex.getMessage());
                        loaderCallback.loadPostInfoFailed(ex);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                    loaderCallback.loadPostInfoFailed(e);
                }
            }
        });
    }



    /**
     * Fetches one page of posts for loadBlogPosts. The flow is the same as doAsyncBlogPostRequest;
     * only the log text differs.
     */
    private void doAsyncBlogPostsRequest(final String url, final IPostInfoCallback loaderCallback) {
        Request request = new Request.Builder()
                .url(url)
                .build();

        FirebasePerfOkHttpClient.enqueue(mClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e(LOGTAG, "Error requesting blog info for " + url);

                loaderCallback.loadPostInfoFailed(exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    final String payloadStr = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                    Log.d(LOGTAG, payloadStr);

                    try {
                        JSONObject jsonResponse = new JSONObject(payloadStr);

                        Log.d(LOGTAG, "Received valid blog info for " + url);

                            BlogElement blogElement = createBlogElements(jsonResponse, false);
                            List<UnitPost> uposts = createPosts(jsonResponse, blogElement);
                            loaderCallback.postInfoLoaded(blogElement, uposts);

                    } catch (JSONException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            Log.e(LOGTAG, "Not a valid Tumblr Entity: " + ex.getMessage());
                            loaderCallback.loadPostInfoFailed(ex);
                        }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(LOGTAG, "Not a JSON response: " + e.getMessage());
                    loaderCallback.loadPostInfoFailed(e);
                }
            }
        });
    }

    /**
     * Returns an unmodifiable map from token keys to JSON field names. The defaults are built
     * first. If the Remote Config string named by R.string.app_rc_tumblr_api_v1_token_map parses
     * as a JSON object holding all seven tokens, that map is returned instead. Invalid JSON or any
     * missing token throws JSONException, and the defaults are then used in full, so the two
     * sources are never mixed.
     */
    private static Map<String, String> initTokenMap() {
        Map<String, String> aMap = new HashMap<>();

        // entity map
        aMap.put(TOKEN_TUMBLELOG, JSON_FIELD_TUMBLELOG);

        // blog elements map
        aMap.put(TOKEN_BLOG_TITLE, JSON_FIELD_BLOG_TITLE);
        aMap.put(TOKEN_BLOG_NAME, JSON_FIELD_BLOG_NAME);
        aMap.put(TOKEN_BLOG_DESCRIPTION, JSON_FIELD_BLOG_DESCRIPTION);

        // post elements map
        aMap.put(TOKEN_POSTS_TOTAL, JSON_FIELD_POSTS_TOTAL);
        aMap.put(TOKEN_POSTS, JSON_FIELD_POSTS);
        aMap.put(TOKEN_UNIX_TIMESTAMP, JSON_FIELD_UNIX_TIMESTAMP);

        // use the tokens from remote config instead, if they can be parsed
        try {
            Map<String, String> aMapRC = new HashMap<>();
            String jsonTokenMapString = FirebaseRemoteConfig.getInstance().
                    getString(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_tumblr_api_v1_token_map));
            // Example: a value that maps JSON_FIELD_POSTS to "items" and has the other six tokens
            // makes createPosts read the "items" array.
            JSONObject jsonObjectTokenMap = new JSONObject(jsonTokenMapString);

            aMapRC.put(TOKEN_TUMBLELOG, jsonObjectTokenMap.getString(TOKEN_TUMBLELOG));
            aMapRC.put(TOKEN_BLOG_TITLE, jsonObjectTokenMap.getString(TOKEN_BLOG_TITLE));
            aMapRC.put(TOKEN_BLOG_NAME, jsonObjectTokenMap.getString(TOKEN_BLOG_NAME));
            aMapRC.put(TOKEN_BLOG_DESCRIPTION, jsonObjectTokenMap.getString(TOKEN_BLOG_DESCRIPTION));
            aMapRC.put(TOKEN_POSTS_TOTAL, jsonObjectTokenMap.getString(TOKEN_POSTS_TOTAL));
            aMapRC.put(TOKEN_POSTS, jsonObjectTokenMap.getString(TOKEN_POSTS));
            aMapRC.put(TOKEN_UNIX_TIMESTAMP, jsonObjectTokenMap.getString(TOKEN_UNIX_TIMESTAMP));

            // return new map
            return Collections.unmodifiableMap(aMapRC);
        } catch (JSONException e) {
            // Only JSONException is caught; any other exception from Remote Config or the app
            // context reaches the caller of the parse.
            return Collections.unmodifiableMap(aMap);
        }
    }

    /**
     * Builds the URL for a page of 20 posts, or returns null for a null or empty hostname.
     * Example: hostname "foo", start 40 and type "photo" give host foo.tumblr.com with query
     * ?start=40&num=20&type=photo; "foo.tumblr.com" gives the same URL. A null type leaves out the
     * type parameter.
     */
    public String getUrlTumblrBlogPostsAPIV1(String hostname, int start, String type) {
        if (hostname != null && hostname.equals("") == false) {
            String url;
            String params = "?start=" + start + "&num=20";
            if (type != null) {
                params += "&type=" + type;
            }

            if (hostname.endsWith(".tumblr.com")) {
                url = "https://" + hostname + "/api/read/json" + params;
            } else {
                url = "https://" + hostname + ".tumblr.com/api/read/json" + params;
            }

            return url;
        }

        return null;
    }

    /**
     * Requests one post (num=1), which is enough for the blog fields and the first post's
     * timestamp. A rejected hostname makes no request and calls no callback.
     */
    @Override
    public void loadBlogInfo(String hostname, IBlogInfoCallback loaderCallback) {

        // A bare ".tumblr.com" would put an empty blog name into the URL, so it is rejected along
        // with null and empty hostnames.
        if (hostname != null && hostname.length() > 0 && hostname.equals("") == false && hostname.equals(".tumblr.com") == false) {
            String blogInfoUrl;
            if (hostname.endsWith(".tumblr.com")) {
                blogInfoUrl = "https://" + hostname + "/api/read/json?start=0&num=1";
            } else {
                blogInfoUrl = "https://" + hostname + ".tumblr.com/api/read/json?start=0&num=1";
            }

            doAsyncBlogInfoRequest(blogInfoUrl, loaderCallback);
        }
    }

    /**
     * Fetches the single post with the given id through ?id=; a rejected hostname makes no request
     * and calls no callback.
     */
    @Override
    public void loadBlogPost(String hostname, long postId, IPostInfoCallback loaderCallback) {
        if (hostname != null && hostname.length() > 0 && hostname.equals("") == false && hostname.equals(".tumblr.com") == false) {
            String blogInfoUrl;
            String params = "?id=" + postId;
            if (hostname.endsWith(".tumblr.com")) {
                blogInfoUrl = "https://" + hostname + "/api/read/json" + params;
            } else {
                blogInfoUrl = "https://" + hostname + ".tumblr.com/api/read/json" + params;
            }

            doAsyncBlogPostRequest(blogInfoUrl, loaderCallback);
        }
    }

    /**
     * WebView form of loadBlogPost: it uses the same URL, but JsonJavascriptInterface reads the
     * response from the rendered page, and the local WebViewJSONCallback passes it on to
     * IPostInfoCallback. A rejected hostname makes no request and calls no callback.
     */
    public void loadBlogPostAPIV1ViaWebView(String hostname, long postId, WebView webview, final IPostInfoCallback loaderCallback) {
        if (hostname != null && hostname.length() > 0 && hostname.equals("") == false && hostname.equals(".tumblr.com") == false) {
            final String blogInfoUrl;
            String params = "?id=" + postId;
            if (hostname.endsWith(".tumblr.com")) {
                blogInfoUrl = "https://" + hostname + "/api/read/json" + params;
            } else {
                blogInfoUrl = "https://" + hostname + ".tumblr.com/api/read/json" + params;
            }

            // Runs on the JavaScript-interface handler's thread, because JsonJavascriptInterface
            // posts its results there.
            class WebViewJSONCallback implements IWebViewJSONLoaderCallback {
                @Override
                public void jsonObjectLoaded(String url, JSONObject jsonObject) {
                    try {
                        if (jsonObject != null) {
                            Log.d(LOGTAG, "Received valid blog info for " + url);
                            // Uses a toolbar-size avatar, as the OkHttp post requests do; a
                            // JSONException from either builder reports failure with that
                            // exception.
                            BlogElement blogElement = createBlogElements(jsonObject, false);
                            List<UnitPost> uposts = createPosts(jsonObject, blogElement);
                            loaderCallback.postInfoLoaded(blogElement, uposts);
                        } else {
                            loaderCallback.loadPostInfoFailed(null);
                        }

                    } catch (JSONException ex) {
                        Log.e(LOGTAG, "Not a valid Tumblr Entity: " + ex.getMessage() + " for request " + url);
                        loaderCallback.loadPostInfoFailed(ex);
                    }

                }

                @Override
                public void jsonObjectLoadingFailed(String url, Exception ex) {
                    Log.e(LOGTAG, "Error requesting blog info for " + url);
                    if (ex != null) {
                        loaderCallback.loadPostInfoFailed(ex);
                    } else {
                        loaderCallback.loadPostInfoFailed(null);
                    }
                }
            }

            loadUrlViaWebView(webview, TumblrFavoritesApplication.getHandlerForJavascriptInterface(),
                    blogInfoUrl, new WebViewJSONCallback());
        }
    }

    /**
     * Requests a page of 20 posts from offset start, filtered by type when it is given, and
     * reports the blog and posts to loaderCallback. A rejected hostname makes no request and calls
     * no callback.
     */
    @Override
    public void loadBlogPosts(String hostname, int start, int num, String type, IPostInfoCallback loaderCallback) {

        if (hostname != null && hostname.length() > 0 && hostname.equals("") == false && hostname.equals(".tumblr.com") == false) {
            String url;
            String params;

            params = "?start=" + start + "&num=20";

            if (type != null) {
                params += "&type=" + type;
            }
            if (hostname.endsWith(".tumblr.com")) {
                url = "https://" + hostname + "/api/read/json" + params;
            } else {
                url = "https://" + hostname + ".tumblr.com/api/read/json" + params;
            }

            doAsyncBlogPostsRequest(url, loaderCallback);
        }
    }

    /**
     * All valid hostnames share one BlockInfoProcessor sized to the whole array. With allRequired,
     * the first failure ends the batch. Hostnames are trimmed before the checks.
     */
    @Override
    public void loadBlogsInfo(String[] hostnames, IBlogInfoCallback callback, boolean allRequired) {
        // Each hostname must lead to one report to the processor, success or failure, or the
        // completion count never reaches hostnames.length. With an empty array nothing is
        // requested and the callback never fires.
        final BlockInfoProcessor blogProcessor = new BlockInfoProcessor(hostnames.length, callback, allRequired);

        for (int i = 0; i < hostnames.length; i++) {
            final String hostname = hostnames[i].trim();

            if (hostname != null && hostname.length() > 0 && hostname.equals("") == false &&
                    hostname.equals(".tumblr.com") == false) {
                final String blogInfoUrl;
                if (hostname.endsWith(".tumblr.com")) {
                    blogInfoUrl = "https://" + hostname + "/api/read/json?start=0&num=1";
                } else {
                    blogInfoUrl = "https://" + hostname + ".tumblr.com/api/read/json?start=0&num=1";
                }

                // BlockInfoProcessor does not implement IBlogInfoCallback, so this call resolves
                // to the tagged overload that reports to the processor.
                doAsyncBlogInfoRequest(blogInfoUrl, blogProcessor);
            } else {
                // A skipped hostname counts as a failed request, so the batch still completes.
                blogProcessor.exceptionDetected(null);
            }
        }
    }

    /**
     * WebView form of loadBlogsInfo. It takes BlogElement entries, uses each blog.name as the
     * hostname, and feeds one BlockInfoProcessor sized to blogs.size(), with gallery-size avatars.
     * Every load is posted to the same handler and WebView, and each posted setup installs its own
     * client and HtmlViewer bridge before loading its URL.
     */
    public void loadBlogsInfoViaWebView(List<BlogElement> blogs, WebView webview, IBlogInfoCallback callback, boolean allRequired) {
        final BlockInfoProcessor blogProcessor = new BlockInfoProcessor(blogs.size(), callback, allRequired);
        final Handler handlerThread = TumblrFavoritesApplication.getHandlerForJavascriptInterface();

        for (BlogElement blog : blogs) {
            if (blog != null && blog.name != null && blog.name.equals("") == false) {
                final String blogInfoUrl;

                if (blog.name.endsWith(".tumblr.com")) {
                    blogInfoUrl = "https://" + blog.name + "/api/read/json?start=0&num=1";
                } else {
                    blogInfoUrl = "https://" + blog.name + ".tumblr.com/api/read/json?start=0&num=1";
                }

                class WebViewJSONCallback implements IWebViewJSONLoaderCallback {
                    @Override
                    public void jsonObjectLoaded(String url, JSONObject jsonObject) {
                        try {
                            if (jsonObject != null) {
                                Log.d(LOGTAG, "Received valid blog info for " + url);
                                BlogElement blogElement = createBlogElements(jsonObject, true);
                                blogProcessor.blogInfoLoaded(blogElement);
                            } else {
                                blogProcessor.exceptionDetected(null);
                            }

                        } catch (JSONException ex) {
                            Log.e(LOGTAG, "Not a valid Tumblr Entity: " + ex.getMessage() + " for request " + url);
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            blogProcessor.exceptionDetected(ex);
                        }
                    }

                    @Override
                    public void jsonObjectLoadingFailed(String url, Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                        if (ex != null) {
                            blogProcessor.exceptionDetected(ex);
                        } else {
                            blogProcessor.exceptionDetected(null);
                        }
                    }
                }

                loadUrlViaWebView(webview, handlerThread, blogInfoUrl, new WebViewJSONCallback());
            }
        }
    }

    /**
     * Loads url in the WebView and passes the page's HTML to cb through HtmlJavascriptInterface.
     * The setup runs as a post to the given handler. JavaScript is enabled, and the bridge and
     * client are installed before loadUrl, because an object added with addJavascriptInterface
     * only becomes visible to pages loaded after it.
     */
    public void loadHtmlViaWebView(WebView webview, final Handler handlerForJavascriptInterface, final String url, final IWebViewHTMLLoaderCallback cb) {
        handlerForJavascriptInterface.post(new Runnable() {
            @Override
            public void run() {
                webview.getSettings().setJavaScriptEnabled(true);
                webview.addJavascriptInterface(new HtmlJavascriptInterface(TumblrV1API.this,
                        TumblrFavoritesApplication.getAppContext(), handlerForJavascriptInterface, cb, url), "HtmlViewer");
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        super.onPageFinished(view, pageUrl);
                        Log.d(LOGTAG, "Url " + pageUrl + " loaded in webview ");
                        // Once the page finishes, this JavaScript URL sends the html element's
                        // inner HTML to HtmlViewer.showHTML, wrapped again in html tags because
                        // innerHTML leaves out the element's own tag. The name must match the one
                        // registered above.
                        webview.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                });

                webview.loadUrl(url);
            }
        });
    }

    /**
     * Loads a 20-post page through the WebView, using the URL from getUrlTumblrBlogPostsAPIV1, and
     * reports the blog, with a toolbar-size avatar, and its posts to loaderCallback.
     */
    public void loadTumblrBlogPostsAPIV1ViaWebView(String hostname, int start, String type, WebView webview, final IPostInfoCallback loaderCallback) {
        String tumblrPostsAPIV1Url = getUrlTumblrBlogPostsAPIV1(hostname, start, type);

        class WebViewJSONCallback implements IWebViewJSONLoaderCallback {
            @Override
            public void jsonObjectLoaded(String url, JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {
                        Log.d(LOGTAG, "Received valid blog info for " + url);
                        BlogElement blogElement = createBlogElements(jsonObject, false);
                        List<UnitPost> uposts = createPosts(jsonObject, blogElement);
                        loaderCallback.postInfoLoaded(blogElement, uposts);
                    } else {
                        loaderCallback.loadPostInfoFailed(null);
                    }

                } catch (JSONException ex) {
                        Log.e(LOGTAG, "Not a valid Tumblr Entity: " + ex.getMessage() + " for request " + url);
                        loaderCallback.loadPostInfoFailed(ex);
                    }

                }


            @Override
            public void jsonObjectLoadingFailed(String url, Exception ex) {
                if (ex != null) {
                    loaderCallback.loadPostInfoFailed(ex);
                } else {
                    loaderCallback.loadPostInfoFailed(null);
                }
            }
        }

        loadUrlViaWebView(webview, TumblrFavoritesApplication.getHandlerForJavascriptInterface(),
                tumblrPostsAPIV1Url, new WebViewJSONCallback());
    }

    /**
     * Same WebView flow as loadHtmlViaWebView, but the bridge is a JsonJavascriptInterface, so cb
     * receives either the tumblr_api_read object parsed as JSON or a failure, on the handler's
     * thread.
     */
    public void loadUrlViaWebView(WebView webview, final Handler handlerForJavascriptInterface, final String url, final IWebViewJSONLoaderCallback cb) {
        handlerForJavascriptInterface.post(new Runnable() {
            @Override
            public void run() {
                webview.getSettings().setJavaScriptEnabled(true);
                webview.addJavascriptInterface(new JsonJavascriptInterface(TumblrV1API.this,
                        TumblrFavoritesApplication.getAppContext(), handlerForJavascriptInterface, cb, url), "HtmlViewer");
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        super.onPageFinished(view, pageUrl);
                        Log.d(LOGTAG, "Url " + pageUrl + " loaded in webview ");
                        webview.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                });

                webview.loadUrl(url);
            }
        });
    }

    /**
     * Batch overload used by loadBlogsInfo. The request carries BLOG_INFO_REQUEST_TAG. Every
     * outcome (network failure, non-200 status, bad slice or bad JSON) ends in a single call to
     * the processor, either blogInfoLoaded or exceptionDetected.
     */
    private void doAsyncBlogInfoRequest(final String url, final BlockInfoProcessor loaderCallback) {
        final Request request = new Request.Builder()
                .url(url)
                .tag(BLOG_INFO_REQUEST_TAG)
                .build();

        FirebasePerfOkHttpClient.enqueue(mClient.newCall(request), new Callback() {

            @Override
            public void onFailure(Call call, IOException exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
                Log.e(LOGTAG, "Error requesting blog info for " + url);

                loaderCallback.exceptionDetected(exception);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only a 200 response is parsed, anything else counts as a failed request
                if (response.code() == 200) {

                    final String body = response.body().string();

                    try {
                        final String payloadStr = body.substring(body.indexOf("{"), body.lastIndexOf("}") + 1);
                        Log.d(LOGTAG, payloadStr);

                        try {
                            JSONObject jsonResponse = new JSONObject(payloadStr);
                            Log.d(LOGTAG, "Received valid blog info for " + url);
                            BlogElement blogElement = createBlogElements(jsonResponse, true);
                            loaderCallback.blogInfoLoaded(blogElement);
                        } catch (JSONException ex) {
                            FirebaseCrashlytics.getInstance().recordException(ex);
                            Log.e(LOGTAG, "Not a valid JSON string: " + ex.getMessage());
                            loaderCallback.exceptionDetected(ex);
                        }

                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e(LOGTAG, "Not a valid JSON response: " + e.getMessage());
                        loaderCallback.exceptionDetected(e);
                    }
                } else {
                    Log.e(LOGTAG, "HTTP error with status code: " + response.code());
                    // The body is never read on this path, so the response is closed here; on the
                    // 200 path string() closes it.
                    response.close();
                    loaderCallback.exceptionDetected(null);
                }
            }
        });
    }

    /**
     * Collects the results of a batch and calls the final callback once the batch is settled. Its
     * methods are synchronized because the batch's OkHttp responses arrive on several worker
     * threads.
     */
    private static class BlockInfoProcessor {
        /**
         * Number of reports expected; the batch completes when successes plus counted failures
         * equal this number.
         */
        private int mNumberRequests;
        private int mfinishedRequestsCnt = 0;
        private int mfailedRequestsCnt = 0;

        private List<BlogElement> mBlogs = new ArrayList<>();

        private IBlogInfoCallback mFinishedCallback;
        private boolean mAllRequired;
        /**
         * Set by the first failure in allRequired mode, so loadBlogInfoFailed fires only for that
         * failure.
         */
        private boolean exceptionDetected = false;

        public BlockInfoProcessor(int numberRequests, IBlogInfoCallback finishedCallback, boolean allRequired) {
            mNumberRequests = numberRequests;
            mFinishedCallback = finishedCallback;
            mAllRequired = allRequired;
        }

        /**
         * Counts a success and, if this was the last outstanding report, passes the collected list
         * (the processor's own instance) to blogInfoLoaded. A null info is counted but neither
         * stored nor checked for completion. Example: 3 requests without allRequired, reported as
         * success, failure, success, give 1+0, then 1+1, then 2+1 = 3, so blogInfoLoaded receives
         * 2 blogs.
         */
        public synchronized void blogInfoLoaded(BlogElement info) {
            mfinishedRequestsCnt++;

            if (info != null) {
                mBlogs.add(info);
                if (mNumberRequests == mfinishedRequestsCnt + mfailedRequestsCnt) {
                    mFinishedCallback.blogInfoLoaded(mBlogs);
                }
            }
        }

        /**
         * In allRequired mode failures are not counted, so the sum can reach mNumberRequests only
         * if every request succeeds. For example, with 2 requests, one failure and one success
         * leave 1+0, and only loadBlogInfoFailed is called. Otherwise each failure is counted, and
         * the last report delivers whatever blogs arrived, or loadBlogInfoFailed(null) if none
         * did.
         */
        public synchronized void exceptionDetected(Exception ex) {
            // If all results are needed, leave at first error detected
            if (mAllRequired) {
                if (exceptionDetected == false) {
                    exceptionDetected = true;
                    mFinishedCallback.loadBlogInfoFailed(ex);
                }
            } else {
                mfailedRequestsCnt++;
                if (mNumberRequests == mfinishedRequestsCnt + mfailedRequestsCnt) {
                    if (mBlogs.size() > 0) {
                        mFinishedCallback.blogInfoLoaded(mBlogs);
                    } else {
                        mFinishedCallback.loadBlogInfoFailed(null);
                    }
                }
            }
        }
    }
}
