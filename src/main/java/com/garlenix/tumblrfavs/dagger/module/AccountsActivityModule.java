package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.activities.AccountsActivity;

import dagger.android.ContributesAndroidInjector;

/**
 * Provides Dagger an injector for {@link AccountsActivity}
 */
@dagger.Module
public abstract class AccountsActivityModule {
    /**
     * Generates an {@link AndroidInjector} for the {@link AccountsActivity}
     * @see AccountsActivityModule_ContributeAccountsActivity
     * @return an {@link AndroidInjector} for the {@link AccountsActivity}
     */
    @ContributesAndroidInjector
    abstract AccountsActivity contributeAccountsActivity();
}
