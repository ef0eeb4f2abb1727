package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;

import dagger.Provides;

/**
 * Instructs Dagger how to generate a {@link Context}
 */
@dagger.Module
public class ContextModule {
    private final Context context;

    /**
     * Saves the context for subsequent retrieval
     * @param context an instance of application context.
     */
    public ContextModule(Context context) {
        // The stored context is returned unchanged to every consumer. A null here only surfaces
        // when the context is first requested.
        this.context = context;
    }

    /**
     * Method that instructs Dagger how to create a {@link Context} singleton
     * @return a {@link Context} singleton
     */
    @Provides @TumblrFavoritesApplicationScope
    public Context context() {
        return context;
    }
}
