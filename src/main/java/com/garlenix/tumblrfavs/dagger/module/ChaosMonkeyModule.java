package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.facades.ExceptionManager;

import dagger.Provides;

/**
 * Instructs Dagger how to generate the {@link ChaosMonkey} singleton
 */

@dagger.Module(includes = {ContextModule.class, KeyStoreModule.class})
public class ChaosMonkeyModule {

    /**
     * creates a {@link ChaosMonkey} singleton
     * @param context dependency
     * @param exceptionManager dependency
     * @return the {@link ChaosMonkey} singleton
     */
    @Provides
    @TumblrFavoritesApplicationScope
    ChaosMonkey chaosMonkey(Context context, ExceptionManager exceptionManager) {
        // Scoped to the application component, so there is one ChaosMonkey per component.
        // ExceptionManager must be bound by a module the component installs.
        return new ChaosMonkey(context, exceptionManager);
    }
}
