/*
 * Carries page HTML from the WebView's JavaScript back to Java code. An instance is registered as
 * HtmlViewer, the injected script calls showHTML, and the HTML is posted to the given handler with
 * the URL captured at construction.
 */
package com.garlenix.tumblrfavs.activities;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.garlenix.tumblrfavs.interfaces.IWebViewHTMLLoaderCallback;

class MyJavaScriptInterface {

    private Context ctx;

    final Handler handlerForJavascriptInterface;

    final IWebViewHTMLLoaderCallback callback;

    /**
     * Fixed when the bridge is built, so every showHTML call reports this URL, whichever page
     * actually finished.
     */
    final String url;

    final CustomKeyActivity activity;

    MyJavaScriptInterface(CustomKeyActivity activity, Context ctx, Handler uiHandler, IWebViewHTMLLoaderCallback cbk, String url) {
        this.activity = activity;
        this.handlerForJavascriptInterface = uiHandler;
        this.callback = cbk;
        this.url = url;
        this.ctx = ctx;
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void showHTML(final String html) {

        // Script callbacks do not run on the main thread. Posting to the handler moves htmlLoaded
        // onto that handler's looper.
        handlerForJavascriptInterface.post(new Runnable() {
            @Override
            public void run() {
                callback.htmlLoaded(url, html);
            }
        });
    }
}
