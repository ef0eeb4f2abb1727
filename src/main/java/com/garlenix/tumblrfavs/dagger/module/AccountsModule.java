package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;

import dagger.Lazy;
import dagger.Provides;

/**
 * Instructs Dagger how to generate {@link AccountsRepository}.  This also includes {@link AccountManager}
 * which is a dependency of {@link AccountsRepository}
 */
@dagger.Module(includes = {ContextModule.class})
public class AccountsModule {
    /**
     * Instructs Dagger how to generate an {@link AccountManager} singleton.
     * {@link AccountsRepository} depends on this.
     *
     * @return an {@link AccountManager} singleton.
     */
    @Provides
    @TumblrFavoritesApplicationScope
    public AccountManager accountManager(Context context, Lazy<TumblrKeyStore> keyStore, AppDatabase appDatabase, AppStateManager appStateManager) {
        // The key store is passed as Lazy, so it is not created until AccountManager first calls
        // get(). Later get() calls return that same instance.
        return new AccountManager(context, keyStore, appDatabase, appStateManager);
    }

    /**
     * Instructs Dagger how to create an {@link AccountsRepository} singleton.
     *
     * @param accountManager an {@link AccountManager} singleton.  Internally {@link AccountsRepository} depends on {@link AccountManager}
     *                       , this asserts that dependency.
     * @param tumblrAPIManager a {@link TumblrApiManager} singleton. Internally {@link AccountsRepository} depends on {@link TumblrApiManager}
     *                       , this asserts that dependency.
     * @return an {@link AccountsRepository} singleton.
     */
    @Provides
    @TumblrFavoritesApplicationScope
    public AccountsRepository accountsRepository(Lazy<AccountManager> accountManager, TumblrApiManager tumblrAPIManager) {
        // The Lazy delays building AccountManager, and with it the key store, until the repository
        // first asks for it. Both providers are application-scoped, so there is one instance of
        // each per component.
        return new AccountsRepository(accountManager, tumblrAPIManager);
    }
}
