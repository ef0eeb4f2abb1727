package com.garlenix.tumblrfavs.utils;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Implement a cookie handler using Android webcookiemanager
 */
public final class WebviewCookieHandler implements CookieJar {

    /**
     * Backs OkHttp's cookie jar with the WebView cookie store, so both share the same cookies.
     */
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    public WebviewCookieHandler() {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {

        String cookiesString = webviewCookieManager.getCookie(url.toString());

        // getCookie returns null when the URL has no cookies.
        if (cookiesString != null && !cookiesString.isEmpty()) {
            // We can split on the ';' char as the cookie manager only returns cookies
            // that match the url and haven't expired, so the cookie attributes aren't included
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);

            for (String header : cookieHeaders) {
                cookies.add(Cookie.parse(url, header));
            }

            return cookies;
        }

        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        String urlS = url.toString();

        for (Cookie cookie : cookies) {
            // Each cookie is written with its attributes via toString, keyed by the response URL.
            webviewCookieManager.setCookie(urlS, cookie.toString());
        }

        // Writes cookies to persistent storage now rather than waiting for the cookie manager's
        // own sync.
        webviewCookieManager.flush();
    }
}
