/*
 * Callback returning loaded HTML or a failure exception, each tagged with a checker name.
 */
package com.garlenix.tumblrfavs.interfaces;

public interface IWebViewHTMLLoaderCallback {
    void htmlLoaded(String checkerName, String html);
    void htmlLoadingFailed(String checkerName, Exception e);
}
