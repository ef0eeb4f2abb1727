package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.activities.MainActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Dagger module from creating an Injector for the MainActivity.
 */
@Module
public abstract class MainActivityModule {
    /**
     * Yields the injector subcomponent for MainActivity; the activity must be registered only once
     * across installed modules.
     */
    @ContributesAndroidInjector
    abstract MainActivity contributeMainActivity();
}
