/*
 * Supplies TumblrV1API instances. get() resolves the OkHttpClient provider through provideInstance
 * and passes the client to proxyTumbrlV1API, which calls TumblrServiceModule.tumbrlV1API and
 * throws on a null result. create builds the factory from a module and a client provider.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.tumblr.TumblrV1API;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TumblrServiceModule_TumbrlV1APIFactory implements Factory<TumblrV1API> {
    private final TumblrServiceModule module;
    /**
     * The client is not fetched at construction, only when get() or provideInstance runs.
     */
    private final Provider<OkHttpClient> clientProvider;

    public TumblrServiceModule_TumbrlV1APIFactory(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
    }

    @Override
    public TumblrV1API get() {
        return provideInstance(module, clientProvider);
    }

    public static TumblrV1API provideInstance(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        return proxyTumbrlV1API(module, clientProvider.get());
    }

    public static TumblrServiceModule_TumbrlV1APIFactory create(
            TumblrServiceModule module,
            Provider<OkHttpClient> clientProvider) {
        return new TumblrServiceModule_TumbrlV1APIFactory(module, clientProvider);
    }

    public static TumblrV1API proxyTumbrlV1API(TumblrServiceModule instance, OkHttpClient client) {
        // A null TumblrV1API leads to a NullPointerException with this message.
        return Preconditions.<TumblrV1API>checkNotNull(
                instance.tumbrlV1API(client),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
