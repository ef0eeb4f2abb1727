/*
 * Supplies WebviewCookieHandler instances by calling NetworkModule.webCookieHandler through
 * provideInstance and proxyWebCookieHandler; the latter rejects null. That module method also sets
 * the WebView CookieManager to accept cookies, so each get() repeats that side effect.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_WebCookieHandlerFactory implements Factory<WebviewCookieHandler> {
    private final NetworkModule module;

    public NetworkModule_WebCookieHandlerFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public WebviewCookieHandler get() {
        return provideInstance(module);
    }

    public static WebviewCookieHandler provideInstance(NetworkModule module) {
        return proxyWebCookieHandler(module);
    }

    public static NetworkModule_WebCookieHandlerFactory create(NetworkModule module) {
        return new NetworkModule_WebCookieHandlerFactory(module);
    }

    public static WebviewCookieHandler proxyWebCookieHandler(NetworkModule instance) {
        // A null from the module raises a NullPointerException with this message.
        return Preconditions.<WebviewCookieHandler>checkNotNull(
                instance.webCookieHandler(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
