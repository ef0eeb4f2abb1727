/*
 * Builds FollowedBlogsViewModel instances for Dagger from three Providers: followed-blogs
 * repository, accounts repository and key store. get() and provideInstance resolve every provider
 * and construct a new view model on each call. newFollowedBlogsViewModel accepts dependencies that
 * already exist.
 */
package com.garlenix.tumblrfavs.viewmodels;

import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.FollowedBlogsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FollowedBlogsViewModel_Factory implements Factory<FollowedBlogsViewModel> {
  private final Provider<FollowedBlogsRepository> followedBlogsRepositoryProvider;

  private final Provider<AccountsRepository> accountsRepositoryProvider;

  private final Provider<TumblrKeyStore> keyStoreProvider;

  /**
   * Only stores the providers. Nothing is resolved until get() is called, so building the factory
   * never creates a repository.
   */
  public FollowedBlogsViewModel_Factory(
      Provider<FollowedBlogsRepository> followedBlogsRepositoryProvider,
      Provider<AccountsRepository> accountsRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    this.followedBlogsRepositoryProvider = followedBlogsRepositoryProvider;
    this.accountsRepositoryProvider = accountsRepositoryProvider;
    this.keyStoreProvider = keyStoreProvider;
  }

  @Override
  public FollowedBlogsViewModel get() {
    // Passes the providers in the same order as the view model constructor: blogs repository,
    // accounts repository, key store.
    return provideInstance(followedBlogsRepositoryProvider, accountsRepositoryProvider, keyStoreProvider);
  }

  public static FollowedBlogsViewModel_Factory create(
      Provider<FollowedBlogsRepository> followedBlogsRepositoryProvider,
      Provider<AccountsRepository> accountsRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    return new FollowedBlogsViewModel_Factory(followedBlogsRepositoryProvider, accountsRepositoryProvider, keyStoreProvider);
  }

  public static FollowedBlogsViewModel newFollowedBlogsViewModel(
      FollowedBlogsRepository followedBlogsRepository, AccountsRepository accountsRepository,
      TumblrKeyStore keyStore) {
    return new FollowedBlogsViewModel(followedBlogsRepository, accountsRepository, keyStore);
  }

  public static FollowedBlogsViewModel provideInstance(
      Provider<FollowedBlogsRepository> followedBlogsRepositoryProvider,
      Provider<AccountsRepository> accountsRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    // Each provider's get() runs once per view model, in argument order, and any exception from a
    // provider propagates to the caller unchanged.
    return new FollowedBlogsViewModel(followedBlogsRepositoryProvider.get(), accountsRepositoryProvider.get(), keyStoreProvider.get());
  }
}
