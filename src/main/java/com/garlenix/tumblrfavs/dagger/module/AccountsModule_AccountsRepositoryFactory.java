/*
 * Builds AccountsRepository instances for Dagger from an AccountsModule and two providers. get
 * forwards to provideInstance, which passes the account manager as a DoubleCheck lazy handle and
 * resolves the Tumblr API manager immediately. proxyAccountsRepository then calls
 * AccountsModule.accountsRepository and rejects a null result. Because the account manager arrives
 * lazily, creating the repository does not create the AccountManager; that happens on the
 * repository's first Lazy.get, and the same instance is returned from that handle afterwards.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger generated class.  Creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class AccountsModule_AccountsRepositoryFactory
        implements Factory<AccountsRepository> {
    private final AccountsModule module;

    /**
     * Wrapped, not called, during construction, so that AccountManager's dependencies are pulled
     * in only when the repository first needs them.
     */
    private final Provider<AccountManager> accountManagerProvider;

    private final Provider<TumblrApiManager> tumblrAPIManagerProvider;

    public AccountsModule_AccountsRepositoryFactory(
            AccountsModule module,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        this.module = module;
        this.accountManagerProvider = accountManagerProvider;
        this.tumblrAPIManagerProvider = tumblrAPIManagerProvider;
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public AccountsRepository get() {
        return provideInstance(module, accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static AccountsModule_AccountsRepositoryFactory create(
            AccountsModule module,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        return new AccountsModule_AccountsRepositoryFactory(
                module, accountManagerProvider, tumblrAPIManagerProvider);
    }

    public static AccountsRepository provideInstance(
            AccountsModule module,
            Provider<AccountManager> accountManagerProvider,
            Provider<TumblrApiManager> tumblrAPIManagerProvider) {
        // tumblrAPIManagerProvider.get() runs now, so a failure creating the API manager surfaces
        // when the repository is built. A failure creating AccountManager surfaces only on the
        // first use of the lazy handle.
        return proxyAccountsRepository(
                module, DoubleCheck.lazy(accountManagerProvider), tumblrAPIManagerProvider.get());
    }

    public static AccountsRepository proxyAccountsRepository(
            AccountsModule instance,
            Lazy<AccountManager> accountManager,
            TumblrApiManager tumblrAPIManager) {
        // A null from the module method becomes a NullPointerException with this fixed message
        // instead of being injected.
        return Preconditions.checkNotNull(
                instance.accountsRepository(accountManager, tumblrAPIManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
