/*
 * Supplies GalleryRepository instances to Dagger from an account manager provider and a Tumblr API
 * manager provider. Every get() resolves both providers and builds a new repository, so this
 * factory shares no instance itself. The static create wraps providers into a factory, while
 * newGalleryRepository takes ready objects.
 */
package com.garlenix.tumblrfavs.repositories;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GalleryRepository_Factory
        implements Factory<GalleryRepository> {
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<TumblrApiManager> tumblrAPIManagerProvider;

    public GalleryRepository_Factory(
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        this.accountManagerProvider = accountManagerProvider;
        this.tumblrAPIManagerProvider = tumblrAPIManagerProvider;
    }

    @Override
    public GalleryRepository get() {
        return provideInstance(accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static GalleryRepository_Factory create(
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        return new GalleryRepository_Factory(accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static GalleryRepository newGalleryRepository(
            AccountManager accountManager, TumblrApiManager tumblrAPIManager) {
        return new GalleryRepository(accountManager, tumblrAPIManager);
    }

    public static GalleryRepository provideInstance(
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        // The account manager comes first, matching the constructor's parameter order.
        return new GalleryRepository(accountManagerProvider.get(), tumblrAPIManagerProvider.get());
    }
}
