/*
 * Builds GalleryViewModel instances for Dagger from Providers for the account manager, gallery,
 * likes and downloads repositories, and the key store. get() and provideInstance resolve all five
 * providers and construct a new view model on each call. newGalleryViewModel accepts dependencies
 * that already exist. The resulting view model is not usable until its init has been called with a
 * view and a gallery type.
 */
package com.garlenix.tumblrfavs.viewmodels;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.DownloadsRepository;
import com.garlenix.tumblrfavs.repositories.GalleryRepository;
import com.garlenix.tumblrfavs.repositories.LikesRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GalleryViewModel_Factory implements Factory<GalleryViewModel> {
  private final Provider<AccountManager> accountManagerProvider;

  private final Provider<GalleryRepository> galleryRepositoryProvider;

  private final Provider<LikesRepository> likesRepositoryProvider;

  private final Provider<DownloadsRepository> downloadRepositoryProvider;

  private final Provider<TumblrKeyStore> keyStoreProvider;

  /**
   * Only stores the five providers. Construction is deferred until get(), so creating the factory
   * has no side effects.
   */
  public GalleryViewModel_Factory(Provider<AccountManager> accountManagerProvider,
      Provider<GalleryRepository> galleryRepositoryProvider,
      Provider<LikesRepository> likesRepositoryProvider,
      Provider<DownloadsRepository> downloadRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    this.accountManagerProvider = accountManagerProvider;
    this.galleryRepositoryProvider = galleryRepositoryProvider;
    this.likesRepositoryProvider = likesRepositoryProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.keyStoreProvider = keyStoreProvider;
  }

  @Override
  public GalleryViewModel get() {
    // The argument order matches the GalleryViewModel constructor: account manager, gallery
    // repository, likes repository, downloads repository, key store. Reordering any of these would
    // pass a dependency into the wrong parameter only where the types allow it, and would
    // otherwise fail to compile.
    return provideInstance(accountManagerProvider, galleryRepositoryProvider, likesRepositoryProvider, downloadRepositoryProvider, keyStoreProvider);
  }

  public static GalleryViewModel_Factory create(Provider<AccountManager> accountManagerProvider,
      Provider<GalleryRepository> galleryRepositoryProvider,
      Provider<LikesRepository> likesRepositoryProvider,
      Provider<DownloadsRepository> downloadRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    return new GalleryViewModel_Factory(accountManagerProvider, galleryRepositoryProvider, likesRepositoryProvider, downloadRepositoryProvider, keyStoreProvider);
  }

  /**
   * Skips providers entirely, so the caller owns the lifetime of the dependencies it passes in.
   */
  public static GalleryViewModel newGalleryViewModel(AccountManager accountManager,
      GalleryRepository galleryRepository, LikesRepository likesRepository,
      DownloadsRepository downloadRepository, TumblrKeyStore keyStore) {
    return new GalleryViewModel(accountManager, galleryRepository, likesRepository, downloadRepository, keyStore);
  }

  public static GalleryViewModel provideInstance(Provider<AccountManager> accountManagerProvider,
      Provider<GalleryRepository> galleryRepositoryProvider,
      Provider<LikesRepository> likesRepositoryProvider,
      Provider<DownloadsRepository> downloadRepositoryProvider,
      Provider<TumblrKeyStore> keyStoreProvider) {
    // Each provider is called once per view model, left to right. An exception from any provider
    // stops construction and propagates to the caller.
    return new GalleryViewModel(accountManagerProvider.get(), galleryRepositoryProvider.get(), likesRepositoryProvider.get(), downloadRepositoryProvider.get(), keyStoreProvider.get());
  }
}
