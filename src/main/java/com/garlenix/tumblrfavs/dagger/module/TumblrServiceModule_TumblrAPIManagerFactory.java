/*
 * Creates TumblrApiManager instances from three client providers. get() hands the providers to
 * provideInstance, which resolves TumblrSrvAPI, TumblrV1API and TumblrV2API in that order and
 * passes them to proxyTumblrAPIManager. There, TumblrServiceModule.tumblrAPIManager builds the
 * manager and a null result is rejected. The static methods let callers build a factory with
 * create or get an instance directly without one.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.tumblr.TumblrSrvAPI;
import com.garlenix.tumblrfavs.tumblr.TumblrV1API;
import com.garlenix.tumblrfavs.tumblr.TumblrV2API;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TumblrServiceModule_TumblrAPIManagerFactory implements Factory<TumblrApiManager> {
    private final TumblrServiceModule module;
    /**
     * The providers are kept unresolved here; each one is asked for its value only inside
     * provideInstance.
     */
    private final Provider<TumblrSrvAPI> tumblrSrvAPIProvider;
    private final Provider<TumblrV1API> tumblrV1APIProvider;
    private final Provider<TumblrV2API> tumblrV2APIProvider;

    public TumblrServiceModule_TumblrAPIManagerFactory(
            TumblrServiceModule module,
            Provider<TumblrSrvAPI> tumblrSrvAPIProvider,
            Provider<TumblrV1API> tumblrV1APIProvider,
            Provider<TumblrV2API> tumblrV2APIProvider) {
        this.module = module;
        this.tumblrSrvAPIProvider = tumblrSrvAPIProvider;
        this.tumblrV1APIProvider = tumblrV1APIProvider;
        this.tumblrV2APIProvider = tumblrV2APIProvider;
    }

    @Override
    public TumblrApiManager get() {
        return provideInstance(module, tumblrSrvAPIProvider, tumblrV1APIProvider, tumblrV2APIProvider);
    }

    public static TumblrApiManager provideInstance(
            TumblrServiceModule module,
            Provider<TumblrSrvAPI> tumblrSrvAPIProvider,
            Provider<TumblrV1API> tumblrV1APIProvider,
            Provider<TumblrV2API> tumblrV2APIProvider) {
        // The order of the three get() calls fixes which client is resolved first. If one provider
        // throws, the later ones are not called and no manager is built.
        return proxyTumblrAPIManager(
                module,
                tumblrSrvAPIProvider.get(),
                tumblrV1APIProvider.get(),
                tumblrV2APIProvider.get());
    }

    public static TumblrServiceModule_TumblrAPIManagerFactory create(
            TumblrServiceModule module,
            Provider<TumblrSrvAPI> tumblrSrvAPIProvider,
            Provider<TumblrV1API> tumblrV1APIProvider,
            Provider<TumblrV2API> tumblrV2APIProvider) {
        return new TumblrServiceModule_TumblrAPIManagerFactory(
                module,
                tumblrSrvAPIProvider,
                tumblrV1APIProvider,
                tumblrV2APIProvider);
    }

    public static TumblrApiManager proxyTumblrAPIManager(
            TumblrServiceModule instance,
            TumblrSrvAPI tumblrSrvAPI,
            TumblrV1API tumblrV1API,
            TumblrV2API tumblrV2API) {
        // checkNotNull turns a null from tumblrAPIManager into a NullPointerException that carries
        // this message.
        return Preconditions.<TumblrApiManager>checkNotNull(
                instance.tumblrAPIManager(tumblrSrvAPI, tumblrV1API, tumblrV2API),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
