/*
 * Supplies FollowedBlogsRepository instances to Dagger from three providers, one each for the app
 * state, account and Tumblr API managers. Every get() resolves the three providers again and
 * builds a new repository, so this factory by itself shares no instance. The static create wraps
 * providers into a factory, while newFollowedBlogsRepository takes ready objects.
 */
package com.garlenix.tumblrfavs.repositories;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FollowedBlogsRepository_Factory
        implements Factory<FollowedBlogsRepository> {
    private final Provider<AppStateManager> appStateManagerProvider;
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<TumblrApiManager> tumblrAPIManagerProvider;

    /**
     * The providers are only stored here. Nothing is resolved until get() or provideInstance runs.
     */
    public FollowedBlogsRepository_Factory(
            Provider<AppStateManager> appStateManagerProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        this.appStateManagerProvider = appStateManagerProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.tumblrAPIManagerProvider = tumblrAPIManagerProvider;
    }

    @Override
    public FollowedBlogsRepository get() {
        return provideInstance(appStateManagerProvider, accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static FollowedBlogsRepository_Factory create(
            Provider<AppStateManager> appStateManagerProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        return new FollowedBlogsRepository_Factory(appStateManagerProvider, accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static FollowedBlogsRepository newFollowedBlogsRepository(
            AppStateManager appStateManager, AccountManager accountManager, TumblrApiManager tumblrAPIManager) {
        return new FollowedBlogsRepository(appStateManager, accountManager, tumblrAPIManager);
    }

    public static FollowedBlogsRepository provideInstance(
            Provider<AppStateManager> appStateManagerProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        return new FollowedBlogsRepository(
                appStateManagerProvider.get(),
                accountManagerProvider.get(),
                tumblrAPIManagerProvider.get());
    }
}
