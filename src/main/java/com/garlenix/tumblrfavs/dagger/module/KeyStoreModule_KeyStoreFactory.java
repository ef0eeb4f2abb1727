/*
 * Builds TumblrKeyStore instances from three providers. On each get(), provideInstance resolves
 * the Context, AccountManager and AppStateManager providers in that order and passes the values to
 * proxyKeyStore, which calls KeyStoreModule.keyStore and rejects a null result. The static create
 * method wraps the module and providers in a new factory. provideInstance and proxyKeyStore are
 * static, so they can also be called without a factory instance.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KeyStoreModule_KeyStoreFactory implements Factory<TumblrKeyStore> {
    /**
     * The module instance whose keyStore method does the actual construction.
     */
    private final KeyStoreModule module;
    private final Provider<Context> contextProvider;
    private final Provider<AccountManager> accountManagerProvider;
    private final Provider<AppStateManager> appStateManagerProvider;

    /**
     * Only stores the providers and calls none of them, so no dependency is resolved until get()
     * runs.
     */
    public KeyStoreModule_KeyStoreFactory(
            KeyStoreModule module,
            Provider<Context> contextProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<AppStateManager> appStateManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.appStateManagerProvider = appStateManagerProvider;
    }

    @Override
    public TumblrKeyStore get() {
        return provideInstance(module, contextProvider, accountManagerProvider, appStateManagerProvider);
    }

    public static TumblrKeyStore provideInstance(KeyStoreModule module,
                                                 Provider<Context> contextProvider,
                                                 Provider<AccountManager> accountManagerProvider,
                                                 Provider<AppStateManager> appStateManagerProvider) {
        // Each provider's get() is called here, so every call of this factory's get() resolves all
        // three dependencies again; Java evaluates the arguments left to right.
        return proxyKeyStore(module,
                contextProvider.get(),
                accountManagerProvider.get(),
                appStateManagerProvider.get());
    }

    public static KeyStoreModule_KeyStoreFactory create(
            KeyStoreModule module,
            Provider<Context> contextProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<AppStateManager> appStateManagerProvider) {
        return new KeyStoreModule_KeyStoreFactory(
                module,
                contextProvider,
                accountManagerProvider,
                appStateManagerProvider);
    }

    public static TumblrKeyStore proxyKeyStore(KeyStoreModule instance,
                                               Context context,
                                               AccountManager accountManager,
                                               AppStateManager appStateManager) {
        // Preconditions.checkNotNull throws a NullPointerException with the given message when
        // keyStore returns null, because the provider method is not marked @Nullable.
        return Preconditions.<TumblrKeyStore>checkNotNull(
                instance.keyStore(context, accountManager, appStateManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
