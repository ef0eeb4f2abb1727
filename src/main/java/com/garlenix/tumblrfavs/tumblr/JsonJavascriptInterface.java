/*
 * Takes the full HTML of a page loaded in a WebView through the JavaScript bridge, cuts out the
 * object literal assigned to tumblr_api_read, and parses it into a JSONObject. The work runs on
 * the given Handler. The result goes to the JSON loader callback along with the request URL:
 * jsonObjectLoaded on success, jsonObjectLoadingFailed otherwise.
 */
package com.garlenix.tumblrfavs.tumblr;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.garlenix.tumblrfavs.interfaces.IWebViewJSONLoaderCallback;

import org.json.JSONException;
import org.json.JSONObject;

class JsonJavascriptInterface {

    final TumblrV1API tumblrApi;
    final Handler handler;
    final IWebViewJSONLoaderCallback callback;
    final String url;
    private Context ctx;

    JsonJavascriptInterface(TumblrV1API api, Context context, Handler handlerThread, IWebViewJSONLoaderCallback cb, String requestUrl) {
        tumblrApi = api;
        handler = handlerThread;
        callback = cb;
        url = requestUrl;
        ctx = context;
    }

    @JavascriptInterface
    public void showHTML(final String html) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TumblrV1API.LOGTAG, "request html response : " + html);

                // The marker finds where the script statement starts and the last "};" finds where
                // it ends; for "var tumblr_api_read = {...};" the slice keeps the whole statement,
                // including the closing "};".
                int start = html.indexOf("var tumblr_api_read");
                int end = html.lastIndexOf("};");

                // A missing marker, or a "};" found only within the first three characters, fails
                // with no exception.
                if (start < 0 || end < 3) {
                    callback.jsonObjectLoadingFailed(url, null);
                } else {
                    final String payloadStr = html.substring(start, end + 2);

                    String json;
                    // Trims the statement to its braces, from the first "{" through the last "}"
                    // inclusive.
                    json = payloadStr.substring(payloadStr.indexOf("{"), payloadStr.lastIndexOf("}") + 1);

                    // A result of ten characters or fewer counts as an empty payload and fails
                    // without an exception.
                    if (json == null || json.length() <= 10) {
                        callback.jsonObjectLoadingFailed(url, null);
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        callback.jsonObjectLoaded(url, jsonObject);
                        Log.d(TumblrV1API.LOGTAG, "request payload response : " + json);
                    } catch (JSONException ex) {
                        callback.jsonObjectLoadingFailed(url, ex);
                    }
                }
            }
        });
    }
}
