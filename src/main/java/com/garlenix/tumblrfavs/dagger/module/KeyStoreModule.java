/*
 * Provides the application-scoped TumblrKeyStore and the ExceptionManager built on it. The key
 * store receives a debuggable flag read from the app's ApplicationInfo, along with the context,
 * account manager and app state manager.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ExceptionManager;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import dagger.Module;
import dagger.Provides;

/**
 * Dagger module to provide keystores.
 */
@Module
public class KeyStoreModule {
    @TumblrFavoritesApplicationScope
    @Provides
    public TumblrKeyStore keyStore(Context context, AccountManager accountManager, AppStateManager appStateManager){
        boolean isDebuggable;
        // Masking flags with FLAG_DEBUGGABLE gives a nonzero value only when the app is marked
        // debuggable, so isDebuggable is true exactly in that case.
        isDebuggable = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        return new TumblrKeyStore(isDebuggable, context, accountManager, appStateManager);
    }

    @TumblrFavoritesApplicationScope
    @Provides
    public ExceptionManager exceptionManager(TumblrKeyStore keystore){
        return new ExceptionManager(keystore);
    }
}
