package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.activities.CustomKeyActivity;

import dagger.android.ContributesAndroidInjector;

/**
 * Provides Dagger an injector for {@link CustomKeyActivity}
 */
@dagger.Module
public abstract class CustomKeyActivityModule {

    /**
     * Generates an {@link AndroidInjector} for the {@link CustomKeyActivity}
     * @see com.garlenix.tumblrfavs.dagger.module.CustomKeyActivityModule_ContributeCustomKeyActivity
     * @return an {@link AndroidInjector} for the {@link CustomKeyActivity}
     */
    @ContributesAndroidInjector
    abstract CustomKeyActivity contributeCustomKeyActivity();
}
