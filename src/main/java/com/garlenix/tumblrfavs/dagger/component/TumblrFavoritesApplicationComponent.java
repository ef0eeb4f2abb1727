/*
 * Declares the application-wide Dagger component. It assembles the database, key store, accounts,
 * app state, network, Tumblr service and chaos monkey modules, and any binding marked with the
 * application scope is created once per component instance and then reused. A component that lists
 * this one as a dependency, such as MainActivityComponent, can use only the types returned by the
 * provision methods below, not every binding inside these modules.
 */
package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.dagger.module.AccountsModule;
import com.garlenix.tumblrfavs.dagger.module.AppDatabaseModule;
import com.garlenix.tumblrfavs.dagger.module.AppStateModule;
import com.garlenix.tumblrfavs.dagger.module.ChaosMonkeyModule;
import com.garlenix.tumblrfavs.dagger.module.KeyStoreModule;
import com.garlenix.tumblrfavs.dagger.module.NetworkModule;
import com.garlenix.tumblrfavs.dagger.module.TumblrServiceModule;
import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.facades.ChaosMonkey;
import com.garlenix.tumblrfavs.facades.ExceptionManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.utils.WebviewCookieHandler;

import dagger.Component;

import okhttp3.OkHttpClient;

/**
 * Generates the application-scoped Dagger injector that exposes the app-wide singletons
 * to dependent components.
 */

@TumblrFavoritesApplicationScope
@Component(modules = {
        AppDatabaseModule.class,
        KeyStoreModule.class,
        AccountsModule.class,
        AppStateModule.class,
        NetworkModule.class,
        TumblrServiceModule.class,
        ChaosMonkeyModule.class
})
public interface TumblrFavoritesApplicationComponent {
    // Removing a getter here hides that type from every dependent component, which then cannot
    // resolve it at compile time. Adding a getter needs some included module or injectable
    // constructor to supply the type.
    AccountsRepository getAccountsRepositry();
    AccountManager getAccountManager();
    TumblrKeyStore getKeyStore();
    AppDatabase getAppDatabase();
    AppStateManager getAppStateManager();
    OkHttpClient getOkHttpClient();
    WebviewCookieHandler getWebViewCookieHandler();
    TumblrApiManager getTumblrAPIManager();
    ChaosMonkey getChaosMonkey();
    ExceptionManager getExceptionManager();
}
