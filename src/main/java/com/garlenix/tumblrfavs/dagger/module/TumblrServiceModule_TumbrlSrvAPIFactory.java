/*
 * Supplies TumblrSrvAPI instances. get() resolves the OkHttpClient provider through
 * provideInstance and passes the client to proxyTumbrlSrvAPI, which calls
 * TumblrServiceModule.tumbrlSrvAPI and throws on a null result. create builds the factory from a
 * module and a client provider.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.tumblr.TumblrSrvAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TumblrServiceModule_TumbrlSrvAPIFactory implements Factory<TumblrSrvAPI> {
    private final TumblrServiceModule module;
    /**
     * The client is not fetched at construction, only when get() or provideInstance runs.
     */
    private final Provider<OkHttpClient> clientProvider;

    public TumblrServiceModule_TumbrlSrvAPIFactory(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public TumblrSrvAPI get() {
        return provideInstance(module, clientProvider);
    }

    public static TumblrSrvAPI provideInstance(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        return proxyTumbrlSrvAPI(module, clientProvider.get());
    }

    public static TumblrServiceModule_TumbrlSrvAPIFactory create(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        return new TumblrServiceModule_TumbrlSrvAPIFactory(module, clientProvider);
    }

    public static TumblrSrvAPI proxyTumbrlSrvAPI(TumblrServiceModule instance, OkHttpClient client) {
        // A null TumblrSrvAPI leads to a NullPointerException with this message.
        return Preconditions.<TumblrSrvAPI>checkNotNull(
                instance.tumbrlSrvAPI(client),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
