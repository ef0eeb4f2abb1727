/*
 * Supplies OkHttpClient instances. get() passes its interceptor and cookie handler providers to
 * provideInstance, which resolves both and hands the values to proxyOkHttpClient. That method
 * calls NetworkModule.okHttpClient and fails on a null result. create is a static shortcut for the
 * constructor.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_OkHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;
    /**
     * The Provider fields delay resolving the interceptor and the cookie handler until get() is
     * called.
     */
    private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;
    private final Provider<WebviewCookieHandler> webViewCookieHandlerProvider;

    public NetworkModule_OkHttpClientFactory(
            NetworkModule module,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
            Provider<WebviewCookieHandler> webViewCookieHandlerProvider) {
        this.module = module;
        this.loggingInterceptorProvider = loggingInterceptorProvider;
        this.webViewCookieHandlerProvider = webViewCookieHandlerProvider;
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(module, loggingInterceptorProvider, webViewCookieHandlerProvider);
    }

    public static OkHttpClient provideInstance(
            NetworkModule module,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
            Provider<WebviewCookieHandler> webViewCookieHandlerProvider) {
        // The interceptor provider is called before the cookie handler provider. Both are resolved
        // again on every get(), and whether the same instances come back depends on the providers
        // passed in.
        return proxyOkHttpClient(
                module,
                loggingInterceptorProvider.get(),
                webViewCookieHandlerProvider.get());
    }

    public static NetworkModule_OkHttpClientFactory create(
            NetworkModule module,
            Provider<HttpLoggingInterceptor> loggingInterceptorProvider,
            Provider<WebviewCookieHandler> webViewCookieHandlerProvider) {
        return new NetworkModule_OkHttpClientFactory(
                module,
                loggingInterceptorProvider,
                webViewCookieHandlerProvider);
    }

    public static OkHttpClient proxyOkHttpClient(
            NetworkModule instance,
            HttpLoggingInterceptor loggingInterceptor,
            WebviewCookieHandler webviewCookieHandler) {
        // Throws a NullPointerException with this message if okHttpClient returns null.
        return Preconditions.<OkHttpClient>checkNotNull(
                instance.okHttpClient(loggingInterceptor, webviewCookieHandler),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
