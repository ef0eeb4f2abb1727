/*
 * Holds three Tumblr API back ends given at construction and hands one out by a key string.
 * Separately, it loads a URL in a WebView and returns the page HTML through a callback. In
 * loadHtmlViaWebView, setup is posted to a handler. A JavaScript bridge named HtmlViewer is
 * registered, and when the page finishes loading, injected script passes the whole document markup
 * to showHTML, which re-posts to the handler before calling the callback. loadDashboardViaWebView
 * and loadCookies are fire-and-forget users whose callbacks only log.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IWebViewHTMLLoaderCallback;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public class TumblrApiManager {
static final String LOGTAG = TumblrApiManager.class.getSimpleName();
    private TumblrSrvAPI mTumblrSrvApi;
    private TumblrV1API mTumblrV1Api;
    private TumblrV2API mTumblrV2Api;
    /**
     * The three references are stored as given, with no null checks, so getAPI and the getters can
     * return null if a null was passed here.
     */
    public TumblrApiManager(TumblrSrvAPI tumblrSrvApi, TumblrV1API tumblrV1API, TumblrV2API tumblrV2API) {
        mTumblrSrvApi = tumblrSrvApi;
        mTumblrV1Api = tumblrV1API;
        mTumblrV2Api = tumblrV2API;
    }
    /**
     * A null wv is replaced by a new WebView built on the application context. Both callbacks only
     * log, so the dashboard HTML is dropped once loaded.
     */
    public static void loadDashboardViaWebView(WebView wv) {
        Handler handler = TumblrFavoritesApplication.getHandlerForJavascriptInterface();
        class WebViewCallback implements IWebViewHTMLLoaderCallback {
            public void htmlLoaded(String url, String html) {
                Log.d(LOGTAG, "Tumblr dashboard loaded");
            }
            public void htmlLoadingFailed(String url, Exception e) {
                Log.d(LOGTAG, "Couldn't load Tumblr dashboard");
            }
        }
        loadHtmlViaWebView(wv != null ? wv : new WebView(TumblrFavoritesApplication.getAppContext()), handler,
                "https://www.tumblr.com/dashboard", new WebViewCallback());
    }
    /**
     * The WebView is touched only inside runnables posted to handlerForJavascriptInterface, so
     * that handler must run on the thread the WebView belongs to. The callback's htmlLoaded also
     * runs on that handler's thread.
     */
    public static void loadHtmlViaWebView(final WebView webview, final Handler handlerForJavascriptInterface,
                                          final String url, final IWebViewHTMLLoaderCallback callback) {
        class MyJavaScriptInterface {
            private Context ctx;
            final Handler handlerForJavascriptInterface;
            final IWebViewHTMLLoaderCallback callback;
            final String url;
            MyJavaScriptInterface(Context ctx ,Handler handlerForJavascriptInterface, IWebViewHTMLLoaderCallback callback, String url) {
                this.handlerForJavascriptInterface = handlerForJavascriptInterface;
                this.callback = callback;
                this.url = url;
                this.ctx = ctx;
            }
            /**
             * Page script invokes this on a WebView background thread rather than the handler's
             * thread, which is why the callback is posted instead of called directly.
             */
            @JavascriptInterface
            public void showHTML(final String html) {
                handlerForJavascriptInterface.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the entire page markup, which can be large.
                        Log.d(LOGTAG, "request html response : " + html);
                        callback.htmlLoaded(url, html);
                    }
                });
            }
        }
        // The setup order matters: JavaScript and the bridge must be in place before loadUrl, or
        // the injected script in onPageFinished would find no window.HtmlViewer.
        handlerForJavascriptInterface.post(new Runnable() {
            @Override
            public void run() {
                // Enable javascript.
                webview.getSettings().setJavaScriptEnabled(true);
                // Add MyJavaScriptInterface for HTML access.
                webview.addJavascriptInterface(new MyJavaScriptInterface(TumblrFavoritesApplication.getAppContext(),
                        handlerForJavascriptInterface, callback, url),
                        "HtmlViewer");
                // Extract page HTML on completion.
                webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String pageUrl) {
                        super.onPageFinished(view, pageUrl);
                        Log.d(LOGTAG, "Url " + pageUrl +" loaded in webview ");
                        // innerHTML omits the root element's own tag, so the script wraps it in
                        // html tags to give the callback a whole document. This runs on every
                        // onPageFinished, so a page that finishes loading more than once reports
                        // HTML more than once.
                        webview.loadUrl("javascript:window.HtmlViewer.showHTML" +
                                "('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    }
                });
                // Execute request.
                webview.loadUrl(url);
            }
        });
    }
    /**
     * Keys are checked in order and the first match wins, for example Constants.API_TUMBLR_V1
     * returns mTumblrV1Api. An unknown key returns null, and a null api throws
     * NullPointerException because equals is called on it.
     */
    public ITumblrAPIWrapper getAPI(String api) {
        if (api.equals(Constants.API_TUMBLR_SRV))
            return mTumblrSrvApi;
        if (api.equals(Constants.API_TUMBLR_V1))
            return mTumblrV1Api;
        if (api.equals(Constants.API_TUMBLR_V2))
            return mTumblrV2Api;
        return null;
    }
    public TumblrSrvAPI getTumblrSrvApi() {
        return mTumblrSrvApi;
    }

    public TumblrV1API getTumblrV1Api() {
        return mTumblrV1Api;
    }

    public TumblrV2API getTumblrV2Api() {
        return mTumblrV2Api;
    }

    /**
     * The single blog name is wrapped in a one-element array because the request goes through
     * loadBlogsInfo.
     */
    public void loadCookies(String myBlog) {
        String[] blogNames = {myBlog};
        class BlogInfoCallback implements IBlogInfoCallback {
            @Override
            public void blogInfoLoaded(BlogElement b) {
                Log.d(LOGTAG, "Loaded bloginfo for blog (loadCookies)" + b.name);
            }

            @Override
            public void loadBlogInfoFailed(Exception e) {
                Log.d(LOGTAG, "Loaded bloginfo failed (loadCookies)");
            }

            @Override
            public void blogInfoLoaded(List<BlogElement> elements) {
                Log.d(LOGTAG, "Loaded bloginfo for blog (loadCookies)");
            }
        }
        // Uses the "api_srv" back end, with not all results required. The callbacks only log, and the
        // result is not stored.
        ITumblrAPIWrapper api = getAPI(Constants.API_TUMBLR_SRV);
        // This throws NullPointerException if the srv back end passed to the constructor was null,
        // since getAPI then returns null.
        api.loadBlogsInfo(blogNames, new BlogInfoCallback(), false);

    }

}
