package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;

import dagger.Provides;

/**
 * Instructs Dagger how to generate a {@link AppStateManager} singleton
 */
@dagger.Module(includes = {ContextModule.class})
public class AppStateModule {
    /**
     * Creates a new {@link AppStateManager} singleton if necessary
     * @param context a {@link Context} dependency
     * @return a {@link AppStateManager} singleton
     */
    @Provides
    @TumblrFavoritesApplicationScope
    public AppStateManager appStateManager(Context context) {
        // The method is scoped, so there is one AppStateManager per application component. It
        // receives the context bound by ContextModule.
        return new AppStateManager(context);
    }
}
