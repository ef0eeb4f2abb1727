/*
 * Creates ExceptionManager instances by passing a TumblrKeyStore to
 * KeyStoreModule.exceptionManager. get() goes through provideInstance, which resolves the key
 * store provider, and then through proxyExceptionManager, which calls the module method and
 * rejects a null result.
 */
package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.facades.ExceptionManager;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KeyStoreModule_ExceptionManagerFactory implements Factory<ExceptionManager> {
    private final KeyStoreModule module;

    /**
     * The key store is held as a Provider so that it is resolved on each get() call, not when the
     * factory is built.
     */
    private final Provider<TumblrKeyStore> keystoreProvider;

    public KeyStoreModule_ExceptionManagerFactory(
            KeyStoreModule module, Provider<TumblrKeyStore> keystoreProvider) {
        this.module = module;
        this.keystoreProvider = keystoreProvider;
    }

    @Override
    public ExceptionManager get() {
        return provideInstance(module, keystoreProvider);
    }

    public static ExceptionManager provideInstance(
            KeyStoreModule module, Provider<TumblrKeyStore> keystoreProvider) {
        return proxyExceptionManager(module, keystoreProvider.get());
    }

    public static KeyStoreModule_ExceptionManagerFactory create(
            KeyStoreModule module, Provider<TumblrKeyStore> keystoreProvider) {
        return new KeyStoreModule_ExceptionManagerFactory(module, keystoreProvider);
    }

    public static ExceptionManager proxyExceptionManager(
            KeyStoreModule instance, TumblrKeyStore keystore) {
        // checkNotNull throws a NullPointerException with this message if the module returns null.
        return Preconditions.<ExceptionManager>checkNotNull(
                instance.exceptionManager(keystore),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
