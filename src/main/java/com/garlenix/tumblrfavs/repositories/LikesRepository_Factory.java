/*
 * Dagger factory that builds a LikesRepository from four providers, calling each provider's get
 * once per instance. get and provideInstance fetch the dependencies from the providers, while
 * newLikesRepository takes them already resolved; all three call the same constructor.
 */
package com.garlenix.tumblrfavs.repositories;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LikesRepository_Factory implements Factory<LikesRepository> {
  private final Provider<AppStateManager> appStateManagerProvider;

  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<TumblrApiManager> tumblrAPIManagerProvider;

  private final Provider<AppDatabase> appDataBaseProvider;

  public LikesRepository_Factory(
      Provider<AppStateManager> appStateManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider,
      Provider<AppDatabase> appDataBaseProvider) {
    this.appStateManagerProvider = appStateManagerProvider;
    this.accountManagerProvider = accountManagerProvider;
    this.tumblrAPIManagerProvider = tumblrAPIManagerProvider;
    this.appDataBaseProvider = appDataBaseProvider;
  }

  @Override
  public LikesRepository get() {
    // Each call builds a new repository; this factory keeps no instance.
    return provideInstance(appStateManagerProvider, accountManagerProvider, tumblrAPIManagerProvider, appDataBaseProvider);
  }

  public static LikesRepository_Factory create(
      Provider<AppStateManager> appStateManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider,
      Provider<AppDatabase> appDataBaseProvider) {
    return new LikesRepository_Factory(appStateManagerProvider, accountManagerProvider, tumblrAPIManagerProvider, appDataBaseProvider);
  }

  /**
   * Lets callers that already hold the dependencies build a repository without providers.
   */
  public static LikesRepository newLikesRepository(AppStateManager appStateManager,
      AccountManager accountManager, TumblrApiManager tumblrApiManager, AppDatabase appDatabase) {
    return new LikesRepository(appStateManager, accountManager, tumblrApiManager, appDatabase);
  }

  public static LikesRepository provideInstance(Provider<AppStateManager> appStateManagerProvider,
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider,
      Provider<AppDatabase> appDataBaseProvider) {
    // Arguments are passed in the constructor's parameter order: app state manager, account
    // manager, Tumblr API manager, then database.
    return new LikesRepository(appStateManagerProvider.get(), accountManagerProvider.get(), tumblrAPIManagerProvider.get(), appDataBaseProvider.get());
  }
}
