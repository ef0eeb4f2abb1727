/*
 * Declares the component for AccountsActivity, scoped to AccountsActivityScope, which takes shared
 * bindings from the application component and the two listed modules.
 */
package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.activities.AccountsActivity;
import com.garlenix.tumblrfavs.dagger.module.AccountsActivityModule;
import com.garlenix.tumblrfavs.dagger.module.AccountsViewModelModule;
import com.garlenix.tumblrfavs.dagger.scope.AccountsActivityScope;

import dagger.Component;

@AccountsActivityScope
@Component(modules = {AccountsActivityModule.class, AccountsViewModelModule.class}, dependencies = {
        TumblrFavoritesApplicationComponent.class })
public interface AccountsActivityComponent {

    // Fills the activity's injected members; the application component must be given to the
    // builder before the component can be built.
    void injectActivity(AccountsActivity accountsActivity);

}
