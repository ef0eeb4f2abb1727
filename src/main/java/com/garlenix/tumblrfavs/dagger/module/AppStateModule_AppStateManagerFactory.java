/*
 * Produces AppStateManager objects for Dagger. get resolves the Context from its provider and
 * passes it through provideInstance and proxyAppStateManager to AppStateModule.appStateManager. A
 * null return becomes a NullPointerException with a fixed message, and no instance is cached in
 * this class.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger generated class.  creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class AppStateModule_AppStateManagerFactory
        implements Factory<AppStateManager> {
    private final AppStateModule module;

    private final Provider<Context> contextProvider;

    /**
     * Stores the module and the provider only; the provider is not called until get runs.
     */
    public AppStateModule_AppStateManagerFactory(
            AppStateModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public AppStateManager get() {
        return provideInstance(module, contextProvider);
    }

    public static AppStateModule_AppStateManagerFactory create(
            AppStateModule module, Provider<Context> contextProvider) {
        return new AppStateModule_AppStateManagerFactory(module, contextProvider);
    }

    public static AppStateManager provideInstance(
            AppStateModule module, Provider<Context> contextProvider) {
        return proxyAppStateManager(module, contextProvider.get());
    }

    /**
     * Public and static so a caller that already holds a Context can build an AppStateManager
     * without a Provider; the call still passes through the null check.
     */
    public static AppStateManager proxyAppStateManager(AppStateModule instance, Context context) {
        return Preconditions.checkNotNull(
                instance.appStateManager(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
