/*
 * Supplies HttpLoggingInterceptor instances by calling NetworkModule.loggingInterceptor. get()
 * delegates through provideInstance to proxyLoggingInterceptor, which rejects a null result. The
 * interceptor has no dependencies, so only the module is stored.
 */
package com.garlenix.tumblrfavs.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class NetworkModule_LoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
    private final NetworkModule module;

    public NetworkModule_LoggingInterceptorFactory(NetworkModule module) {
        this.module = module;
    }

    @Override
    public HttpLoggingInterceptor get() {
        return provideInstance(module);
    }

    public static HttpLoggingInterceptor provideInstance(NetworkModule module) {
        return proxyLoggingInterceptor(module);
    }

    public static NetworkModule_LoggingInterceptorFactory create(NetworkModule module) {
        return new NetworkModule_LoggingInterceptorFactory(module);
    }

    public static HttpLoggingInterceptor proxyLoggingInterceptor(NetworkModule instance) {
        // A null from the module method raises a NullPointerException with this message instead of
        // being returned.
        return Preconditions.<HttpLoggingInterceptor>checkNotNull(
                instance.loggingInterceptor(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
