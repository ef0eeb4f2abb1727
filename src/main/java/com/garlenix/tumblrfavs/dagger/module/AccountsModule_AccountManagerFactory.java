/*
 * Supplies AccountManager instances to Dagger by pulling each dependency from its Provider and
 * calling AccountsModule.accountManager. get forwards to the static provideInstance, which
 * resolves the context, database and app state right away. The key store provider is instead
 * wrapped in a DoubleCheck lazy handle, so the key store is not requested until the AccountManager
 * first calls get on it. proxyAccountManager makes the module call and turns a null result into a
 * NullPointerException. This class keeps no instance, so each get call builds a new
 * AccountManager.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger generated class.  Creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class AccountsModule_AccountManagerFactory
        implements Factory<AccountManager> {
    /**
     * Instance whose accountManager method does the construction; it is held so that method can be
     * invoked on it.
     */
    private final AccountsModule module;

    private final Provider<Context> contextProvider;

    /**
     * Never resolved directly here; it is only handed on as a Lazy, so building an AccountManager
     * does not force a TumblrKeyStore into existence.
     */
    private final Provider<TumblrKeyStore> keyStoreProvider;

    private final Provider<AppDatabase> appDataBaseProvider;

    private final Provider<AppStateManager> appStateManagerProvider;

    public AccountsModule_AccountManagerFactory(
            AccountsModule module,
            Provider<Context> contextProvider,
            Provider<TumblrKeyStore> keyStoreProvider,
            Provider<AppDatabase> appDataBaseProvider,
            Provider<AppStateManager> appStateManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.keyStoreProvider = keyStoreProvider;
        this.appDataBaseProvider = appDataBaseProvider;
        this.appStateManagerProvider = appStateManagerProvider;
    }

    /**
     * get and the static provideInstance share one path, so code holding only the providers builds
     * objects exactly as the factory does.
     */
    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public AccountManager get() {
        return provideInstance(
                module, contextProvider, keyStoreProvider, appDataBaseProvider, appStateManagerProvider);
    }

    public static AccountsModule_AccountManagerFactory create(
            AccountsModule module,
            Provider<Context> contextProvider,
            Provider<TumblrKeyStore> keyStoreProvider,
            Provider<AppDatabase> appDataBaseProvider,
            Provider<AppStateManager> appStateManagerProvider) {
        return new AccountsModule_AccountManagerFactory(
                module, contextProvider, keyStoreProvider, appDataBaseProvider, appStateManagerProvider);
    }

    public static com.garlenix.tumblrfavs.facades.AccountManager provideInstance(
            AccountsModule module,
            Provider<Context> contextProvider,
            Provider<TumblrKeyStore> keyStoreProvider,
            Provider<AppDatabase> appDataBaseProvider,
            Provider<AppStateManager> appStateManagerProvider) {
        // Arguments are evaluated left to right: the context is fetched first, the lazy wrapper
        // resolves nothing yet, then the database and app state are fetched. A Lazy from
        // DoubleCheck.lazy calls its provider at most once and returns the same key store
        // afterwards.
        return proxyAccountManager(
                module,
                contextProvider.get(),
                DoubleCheck.lazy(keyStoreProvider),
                appDataBaseProvider.get(),
                appStateManagerProvider.get());
    }

    public static AccountManager proxyAccountManager(
            AccountsModule instance,
            Context context,
            Lazy<TumblrKeyStore> keyStore,
            AppDatabase appDatabase,
            AppStateManager appStateManager) {
        // Preconditions.checkNotNull throws NullPointerException with this message if the module
        // method returns null, so null never reaches an injection site.
        return Preconditions.checkNotNull(
                instance.accountManager(context, keyStore, appDatabase, appStateManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
