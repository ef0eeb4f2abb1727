/*
 * Creates the AppDatabase for Dagger by resolving the Context provider and calling
 * AppDatabaseModule.getAppDatabase, which runs the Room builder. get, create, provideInstance and
 * proxyGetAppDatabase form one chain, and a null from the module method becomes a
 * NullPointerException.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.persistence.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger generated class.  creates a new factory whenever one is necessary.
 * This is used internally by Dagger.
 */
public final class AppDatabaseModule_GetAppDatabaseFactory
        implements Factory<AppDatabase> {
    private final AppDatabaseModule module;

    private final Provider<Context> contextProvider;

    /**
     * Only stores references; no context is fetched and no database is built until get is called.
     */
    public AppDatabaseModule_GetAppDatabaseFactory(
            AppDatabaseModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @SuppressWarnings("RedundantTypeArguments")
    @Override
    public AppDatabase get() {
        return provideInstance(module, contextProvider);
    }

    public static AppDatabaseModule_GetAppDatabaseFactory create(
            AppDatabaseModule module, Provider<Context> contextProvider) {
        return new AppDatabaseModule_GetAppDatabaseFactory(module, contextProvider);
    }

    public static AppDatabase provideInstance(
            AppDatabaseModule module, Provider<Context> contextProvider) {
        // This class keeps no instance, so every call fetches the context again and runs the Room
        // builder again.
        return proxyGetAppDatabase(module, contextProvider.get());
    }

    public static AppDatabase proxyGetAppDatabase(AppDatabaseModule instance, Context context) {
        return Preconditions.checkNotNull(
                instance.getAppDatabase(context),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
