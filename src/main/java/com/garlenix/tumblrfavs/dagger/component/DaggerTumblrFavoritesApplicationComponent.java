/*
 * Builds the application-wide object graph: context, database, app state, accounts, key store,
 * exception handling, the HTTP stack, the Tumblr API clients and the chaos monkey. Every provider
 * is wrapped in DoubleCheck, so each object is created lazily on its first get and then reused for
 * the life of this component. The account manager and the key store need each other, so the key
 * store is first reached through a DelegateFactory that is filled in after the account manager is
 * wired. Getter methods expose these singletons to dependent components, such as the main-activity
 * component, which pulls them through its own adapters.
 */
package com.garlenix.tumblrfavs.dagger.component;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.dagger.module.AccountsModule;
import com.garlenix.tumblrfavs.dagger.module.AccountsModule_AccountManagerFactory;
import com.garlenix.tumblrfavs.dagger.module.AccountsModule_AccountsRepositoryFactory;
import com.garlenix.tumblrfavs.dagger.module.AppDatabaseModule;
import com.garlenix.tumblrfavs.dagger.module.AppDatabaseModule_GetAppDatabaseFactory;
import com.garlenix.tumblrfavs.dagger.module.AppStateModule;
import com.garlenix.tumblrfavs.dagger.module.AppStateModule_AppStateManagerFactory;
import com.garlenix.tumblrfavs.dagger.module.ChaosMonkeyModule;
import com.garlenix.tumblrfavs.dagger.module.ChaosMonkeyModule_ChaosMonkeyFactory;
import com.garlenix.tumblrfavs.dagger.module.ContextModule;
import com.garlenix.tumblrfavs.dagger.module.ContextModule_ContextFactory;
import com.garlenix.tumblrfavs.dagger.module.KeyStoreModule;
import com.garlenix.tumblrfavs.dagger.module.KeyStoreModule_ExceptionManagerFactory;
import com.garlenix.tumblrfavs.dagger.module.KeyStoreModule_KeyStoreFactory;
import com.garlenix.tumblrfavs.dagger.module.NetworkModule;
import com.garlenix.tumblrfavs.dagger.module.NetworkModule_LoggingInterceptorFactory;
import com.garlenix.tumblrfavs.dagger.module.NetworkModule_OkHttpClientFactory;
import com.garlenix.tumblrfavs.dagger.module.NetworkModule_WebCookieHandlerFactory;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule_TumblrAPIManagerFactory;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule_TumbrlSrvAPIFactory;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule_TumbrlV1APIFactory;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule_TumbrlV2APIFactory;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.facades.ExceptionManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.tumblr.TumblrSrvAPI;
import com.garlenix.tumblrfavs.tumblr.TumblrV1API;
import com.garlenix.tumblrfavs.tumblr.TumblrV2API;
import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class DaggerTumblrFavoritesApplicationComponent
    implements TumblrFavoritesApplicationComponent {
  /**
   * Root of the graph; the database, app state, accounts, key store and chaos monkey all draw on
   * it.
   */
  private Provider<Context> contextProvider;

  /**
   * Starts as a DelegateFactory placeholder and is reassigned in initialize to the memoized
   * key-store provider.
   */
  private Provider<TumblrKeyStore> keyStoreProvider;

  private Provider<AppDatabase> getAppDatabaseProvider;

  private Provider<AppStateManager> appStateManagerProvider;

  private Provider<AccountManager> accountManagerProvider;

  private Provider<ExceptionManager> exceptionManagerProvider;

  private Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  private Provider<WebviewCookieHandler> webCookieHandlerProvider;

  /**
   * One client is shared by all three API service providers.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<TumblrSrvAPI> tumbrlSrvAPIProvider;

  private Provider<TumblrV1API> tumbrlV1APIProvider;

  private Provider<TumblrV2API> tumbrlV2APIProvider;

  private Provider<TumblrApiManager> tumblrAPIManagerProvider;

  private Provider<AccountsRepository> accountsRepositoryProvider;

  /**
   * Created only when getChaosMonkey is first called, because nothing else in this graph depends
   * on it.
   */
  private Provider<ChaosMonkey> chaosMonkeyProvider;

  private DaggerTumblrFavoritesApplicationComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.contextProvider =
        DoubleCheck.provider(
            (Provider<Context>)
                ContextModule_ContextFactory.create(builder.contextModule));

    // Placeholder for the key store. The account manager needs a key-store provider before the
    // real one can exist, and the real one in turn needs the account manager.
    this.keyStoreProvider = new DelegateFactory<TumblrKeyStore>();

    this.getAppDatabaseProvider =
        DoubleCheck.provider(
            (Provider<AppDatabase>)
                AppDatabaseModule_GetAppDatabaseFactory.create(
                    builder.appDatabaseModule, contextProvider));

    this.appStateManagerProvider =
        DoubleCheck.provider(
            (Provider<AppStateManager>)
                AppStateModule_AppStateManagerFactory.create(
                    builder.appStateModule, contextProvider));

    // Receives the placeholder rather than the final key-store provider. The next statement fills
    // the placeholder with the memoized key-store provider and, in the same expression, stores
    // that provider in keyStoreProvider. Later consumers therefore get it directly, and both paths
    // reach one key-store instance.
    this.accountManagerProvider =
        DoubleCheck.provider(
            (Provider<AccountManager>)
                AccountsModule_AccountManagerFactory.create(
                    builder.accountsModule,
                    contextProvider,
                    keyStoreProvider,
                    getAppDatabaseProvider,
                    appStateManagerProvider));
    ((DelegateFactory<TumblrKeyStore>) keyStoreProvider)
        .setDelegatedProvider(
            this.keyStoreProvider =
                DoubleCheck.provider(
                    (Provider<TumblrKeyStore>)
                        KeyStoreModule_KeyStoreFactory.create(
                            builder.keyStoreModule, contextProvider, accountManagerProvider, appStateManagerProvider)));
    // From here on keyStoreProvider is the memoized provider itself, not the placeholder.
    this.exceptionManagerProvider =
        DoubleCheck.provider(
            (Provider<ExceptionManager>)
                KeyStoreModule_ExceptionManagerFactory.create(
                    builder.keyStoreModule, keyStoreProvider));

    this.loggingInterceptorProvider =
        DoubleCheck.provider(
            (Provider<HttpLoggingInterceptor>)
                NetworkModule_LoggingInterceptorFactory.create(
                    builder.networkModule));

    this.webCookieHandlerProvider =
        DoubleCheck.provider(
            (Provider<WebviewCookieHandler>)
                NetworkModule_WebCookieHandlerFactory.create(
                    builder.networkModule));

    // Combines the logging interceptor and the cookie handler into the shared HTTP client.
    this.okHttpClientProvider =
        DoubleCheck.provider(
            (Provider<OkHttpClient>)
                NetworkModule_OkHttpClientFactory.create(
                    builder.networkModule,
                    loggingInterceptorProvider,
                    webCookieHandlerProvider));

    this.tumbrlSrvAPIProvider =
        DoubleCheck.provider(
            (Provider<TumblrSrvAPI>)
                TumblrServiceModule_TumbrlSrvAPIFactory.create(
                    builder.tumblrServiceModule, okHttpClientProvider));

    this.tumbrlV1APIProvider =
        DoubleCheck.provider(
            (Provider<TumblrV1API>)
                TumblrServiceModule_TumbrlV1APIFactory.create(
                    builder.tumblrServiceModule, okHttpClientProvider));

    // Unlike the other two clients, the v2 client also depends on the key store and the account
    // manager.
    this.tumbrlV2APIProvider =
        DoubleCheck.provider(
            (Provider<TumblrV2API>)
                TumblrServiceModule_TumbrlV2APIFactory.create(
                    builder.tumblrServiceModule,
                    okHttpClientProvider,
                    keyStoreProvider,
                    accountManagerProvider));

    // Aggregates the three API clients. The accounts repository and, through its parent adapters,
    // the main-activity graph all use this one instance.
    this.tumblrAPIManagerProvider =
        DoubleCheck.provider(
            (Provider<TumblrApiManager>)
                TumblrServiceModule_TumblrAPIManagerFactory.create(
                    builder.tumblrServiceModule,
                    tumbrlSrvAPIProvider,
                    tumbrlV1APIProvider,
                    tumbrlV2APIProvider));

    this.accountsRepositoryProvider =
        DoubleCheck.provider(
            (Provider<AccountsRepository>)
                AccountsModule_AccountsRepositoryFactory.create(
                    builder.accountsModule, accountManagerProvider, tumblrAPIManagerProvider));

    // Wired last because it needs the exception manager, which in turn needs the resolved
    // key-store provider.
    this.chaosMonkeyProvider =
        DoubleCheck.provider(
            (Provider<ChaosMonkey>)
                ChaosMonkeyModule_ChaosMonkeyFactory.create(
                    builder.chaosMonkeyModule, contextProvider, exceptionManagerProvider));
  }

  /**
   * Each getter returns the memoized instance, creating it and any dependencies not yet built on
   * the first call.
   */
  @Override
  public AccountManager getAccountManager() {
    return accountManagerProvider.get();
  }

  @Override
  public AccountsRepository getAccountsRepositry() {
    return accountsRepositoryProvider.get();
  }

  @Override
  public AppDatabase getAppDatabase() {
    return getAppDatabaseProvider.get();
  }

  @Override
  public AppStateManager getAppStateManager() {
    return appStateManagerProvider.get();
  }

  @Override
  public ChaosMonkey getChaosMonkey() {
    return chaosMonkeyProvider.get();
  }

  @Override
  public ExceptionManager getExceptionManager() {
    return exceptionManagerProvider.get();
  }

  @Override
  public TumblrKeyStore getKeyStore() {
    return keyStoreProvider.get();
  }

  @Override
  public OkHttpClient getOkHttpClient() {
    return okHttpClientProvider.get();
  }

  @Override
  public TumblrApiManager getTumblrAPIManager() {
    return tumblrAPIManagerProvider.get();
  }

  @Override
  public WebviewCookieHandler getWebViewCookieHandler() {
    return webCookieHandlerProvider.get();
  }

  /**
   * Collects module instances; only contextModule is mandatory, and build supplies defaults for
   * the rest.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private AppDatabaseModule appDatabaseModule;

    private AppStateModule appStateModule;

    private AccountsModule accountsModule;

    private KeyStoreModule keyStoreModule;

    private NetworkModule networkModule;

    private TumblrServiceModule tumblrServiceModule;

    private ChaosMonkeyModule chaosMonkeyModule;

    private Builder() {
    }

    /**
     * Each module setter rejects null with NullPointerException and returns the builder for
     * chaining.
     */
    public Builder accountsModule(AccountsModule accountsModule) {
      this.accountsModule = Preconditions.checkNotNull(accountsModule);
      return this;
    }

    public Builder appDatabaseModule(AppDatabaseModule appDatabaseModule) {
      this.appDatabaseModule = Preconditions.checkNotNull(appDatabaseModule);
      return this;
    }

    public Builder appStateModule(AppStateModule appStateModule) {
      this.appStateModule = Preconditions.checkNotNull(appStateModule);
      return this;
    }

    /**
     * For example, builder().contextModule(m).build() succeeds and creates the other seven modules
     * with their no-argument constructors. Leaving out contextModule throws IllegalStateException
     * before any module is defaulted.
     */
    public TumblrFavoritesApplicationComponent build() {
      if (contextModule == null) {
        throw new IllegalStateException(ContextModule.class.getCanonicalName() + " must be set");
      }
      if (appDatabaseModule == null) {
        this.appDatabaseModule = new AppDatabaseModule();
      }
      if (appStateModule == null) {
        this.appStateModule = new AppStateModule();
      }
      if (accountsModule == null) {
        this.accountsModule = new AccountsModule();
      }
      if (keyStoreModule == null) {
        this.keyStoreModule = new KeyStoreModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (tumblrServiceModule == null) {
        this.tumblrServiceModule = new TumblrServiceModule();
      }
      if (chaosMonkeyModule == null) {
        this.chaosMonkeyModule = new ChaosMonkeyModule();
      }
      return new DaggerTumblrFavoritesApplicationComponent(this);
    }

    public Builder chaosMonkeyModule(ChaosMonkeyModule chaosMonkeyModule) {
      this.chaosMonkeyModule = Preconditions.checkNotNull(chaosMonkeyModule);
      return this;
    }

    /**
     * The only required setter; build throws if it was never called.
     */
    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder keyStoreModule(KeyStoreModule keyStoreModule) {
      this.keyStoreModule = Preconditions.checkNotNull(keyStoreModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder tumblrServiceModule(TumblrServiceModule tumblrServiceModule) {
      this.tumblrServiceModule = Preconditions.checkNotNull(tumblrServiceModule);
      return this;
    }
  }
}
