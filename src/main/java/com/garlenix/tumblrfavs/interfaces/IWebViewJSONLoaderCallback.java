/*
 * Callback returning a loaded JSONObject or a failure exception, each tagged with a checker name
 * string.
 */
package com.garlenix.tumblrfavs.interfaces;

import org.json.JSONObject;

public interface IWebViewJSONLoaderCallback {
    void jsonObjectLoaded(String checkerName, JSONObject jsonObject);
    void jsonObjectLoadingFailed(String checkerName, Exception e);
}
