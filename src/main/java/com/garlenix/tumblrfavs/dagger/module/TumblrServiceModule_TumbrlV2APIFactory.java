/*
 * Supplies a TumblrV2API to Dagger by delegating to the module's tumbrlV2API method with an
 * OkHttpClient, TumblrKeyStore and AccountManager taken from providers. get() passes the stored
 * module and providers to provideInstance. provideInstance resolves each provider and hands the
 * values to proxyTumbrlV2API. That method rejects a null result, so the module method must never
 * return null. Nothing is cached here, so every get() call runs the module method again.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrV2API;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TumblrServiceModule_TumbrlV2APIFactory implements Factory<TumblrV2API> {
  private final TumblrServiceModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<TumblrKeyStore> keyStoreProvider;

  private final Provider<AccountManager> accountManagerProvider;

  public TumblrServiceModule_TumbrlV2APIFactory(
      TumblrServiceModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<TumblrKeyStore> keyStoreProvider,
      Provider<AccountManager> accountManagerProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.keyStoreProvider = keyStoreProvider;
    this.accountManagerProvider = accountManagerProvider;
  }

  /**
   * Static equivalent of the constructor; it only stores references, so no provider is resolved
   * until get() is called.
   */
  public static TumblrServiceModule_TumbrlV2APIFactory create(TumblrServiceModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<TumblrKeyStore> keyStoreProvider,
      Provider<AccountManager> accountManagerProvider) {
    return new TumblrServiceModule_TumbrlV2APIFactory(
        module, clientProvider, keyStoreProvider, accountManagerProvider);
  }

  /**
   * Proxies {@link TumblrServiceModule#tumbrlV2API(OkHttpClient, TumblrKeyStore, AccountManager)}.
   */
  public static TumblrV2API provideInstance(
      TumblrServiceModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<TumblrKeyStore> keyStoreProvider,
      Provider<AccountManager> accountManagerProvider) {
    // Each provider's get() runs on every call, so an unscoped provider can supply a different
    // instance each time.
    return proxyTumbrlV2API(
        module, clientProvider.get(), keyStoreProvider.get(), accountManagerProvider.get());
  }

  /**
   * Proxies {@link TumblrServiceModule#tumbrlV2API(OkHttpClient, TumblrKeyStore, AccountManager)}.
   */
  public static TumblrV2API proxyTumbrlV2API(
      TumblrServiceModule instance,
      OkHttpClient client,
      TumblrKeyStore keyStore,
      AccountManager accountManager) {
    // Throws NullPointerException with this message when the module returns null, so a null never
    // reaches the injection site.
    return Preconditions.checkNotNull(
        instance.tumbrlV2API(client, keyStore, accountManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TumblrV2API get() {
    return provideInstance(module, clientProvider, keyStoreProvider, accountManagerProvider);
  }
}
