/*
 * Builds ChaosMonkey instances by resolving a Context and an ExceptionManager from their providers
 * and passing both to ChaosMonkeyModule.chaosMonkey. create wraps the module and providers, get
 * forwards to provideInstance, and provideInstance fetches both dependencies. proxyChaosMonkey
 * then makes the module call and turns a null result into a NullPointerException. No ChaosMonkey
 * is kept in this class, so each get builds a new one.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.facades.ExceptionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger generated class. Creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class ChaosMonkeyModule_ChaosMonkeyFactory
        implements Factory<ChaosMonkey> {
    private final ChaosMonkeyModule module;

    private final Provider<Context> contextProvider;

    /**
     * Resolved eagerly on every get, unlike the lazily passed dependencies in the accounts
     * factories, so an ExceptionManager is fetched before each ChaosMonkey is constructed.
     */
    private final Provider<ExceptionManager> exceptionManagerProvider;

    public ChaosMonkeyModule_ChaosMonkeyFactory(
            ChaosMonkeyModule module,
            Provider<Context> contextProvider,
            Provider<ExceptionManager> exceptionManagerProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.exceptionManagerProvider = exceptionManagerProvider;
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public ChaosMonkey get() {
        return provideInstance(module, contextProvider, exceptionManagerProvider);
    }

    public static ChaosMonkeyModule_ChaosMonkeyFactory create(
            ChaosMonkeyModule module,
            Provider<Context> contextProvider,
            Provider<ExceptionManager> exceptionManagerProvider) {
        return new ChaosMonkeyModule_ChaosMonkeyFactory(
                module, contextProvider, exceptionManagerProvider);
    }

    public static ChaosMonkey provideInstance(
            ChaosMonkeyModule module,
            Provider<Context> contextProvider,
            Provider<ExceptionManager> exceptionManagerProvider) {
        // Java evaluates arguments left to right, so the context is fetched before the exception
        // manager, and a failure in either stops the call before the module method runs.
        return proxyChaosMonkey(module, contextProvider.get(), exceptionManagerProvider.get());
    }

    public static ChaosMonkey proxyChaosMonkey(
            ChaosMonkeyModule instance, Context context, ExceptionManager exceptionManager) {
        return Preconditions.checkNotNull(
                instance.chaosMonkey(context, exceptionManager),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
