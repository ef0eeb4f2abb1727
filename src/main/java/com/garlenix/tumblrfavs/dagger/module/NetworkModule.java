/*
 * Provides the application-scoped HTTP stack. It consists of a logging interceptor that forwards
 * OkHttp log lines to Timber at info level, a WebviewCookieHandler used as the cookie jar, and an
 * OkHttpClient that combines the two.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.webkit.CookieManager;

import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import timber.log.Timber;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@Module
public class NetworkModule {
    @TumblrFavoritesApplicationScope
    @Provides
    public HttpLoggingInterceptor loggingInterceptor(){
        return new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger(){
            @Override
            public void log(String message) {
                Timber.i(message);
            }
        });
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public WebviewCookieHandler webCookieHandler(){
        // Providing the handler has a side effect: the process-wide WebView CookieManager is
        // switched to accept cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        return new WebviewCookieHandler();
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public OkHttpClient okHttpClient(HttpLoggingInterceptor loggingInterceptor,
                                     WebviewCookieHandler webviewCookieHandler){
        // addInterceptor registers an application interceptor, so logging sees each call once, and
        // cookies for every request go through the WebviewCookieHandler.
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .cookieJar(webviewCookieHandler)
                .build();
    }
}
