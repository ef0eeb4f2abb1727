/*
 * Passes a WebView page's HTML to app code: page JavaScript calls showHTML, which reposts the
 * string onto the given Handler and hands it, with the requested URL, to the HTML loader callback.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.garlenix.tumblrfavs.interfaces.IWebViewHTMLLoaderCallback;

class HtmlJavascriptInterface {

    final TumblrV1API tumblrApi;
    final Handler handler;
    final IWebViewHTMLLoaderCallback callback;
    final String url;
    private Context ctx;

    HtmlJavascriptInterface(TumblrV1API api, Context context, Handler handlerThread, IWebViewHTMLLoaderCallback cb, String requestUrl) {
        tumblrApi = api;
        handler = handlerThread;
        callback = cb;
        url = requestUrl;
        ctx = context;
    }

    /**
     * WebView calls JavaScript interface methods on its own background thread, so posting to the
     * handler moves the callback onto the handler's thread.
     */
    @JavascriptInterface
    public void showHTML(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TumblrV1API.LOGTAG, "request html response : " + html);
                callback.htmlLoaded(url, html);
            }
        });
    }
}
