/*
 * Supplies DownloadsRepository instances for dependency injection from an AccountManager provider
 * and a TumblrApiManager provider. get() delegates to provideInstance, which asks each provider
 * for a value on every call and constructs a new repository, so this factory caches nothing.
 * newDownloadsRepository builds one directly from dependencies already in hand.
 */
package com.garlenix.tumblrfavs.repositories;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadsRepository_Factory implements Factory<DownloadsRepository> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<TumblrApiManager> tumblrAPIManagerProvider;

  public DownloadsRepository_Factory(
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.tumblrAPIManagerProvider = tumblrAPIManagerProvider;
  }

  @Override
  public DownloadsRepository get() {
    // Each call constructs a separate DownloadsRepository from fresh provider lookups.
    return provideInstance(accountManagerProvider, tumblrAPIManagerProvider);
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static DownloadsRepository_Factory create(
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider) {
    return new DownloadsRepository_Factory(accountManagerProvider, tumblrAPIManagerProvider);
  }

  public static DownloadsRepository newDownloadsRepository(
      AccountManager accountManager, TumblrApiManager tumblrAPIManager) {
    return new DownloadsRepository(accountManager, tumblrAPIManager);
  }

  public static DownloadsRepository provideInstance(
      Provider<AccountManager> accountManagerProvider,
      Provider<TumblrApiManager> tumblrAPIManagerProvider) {
    return new DownloadsRepository(
        accountManagerProvider.get(), tumblrAPIManagerProvider.get());
  }
}
