package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.activities.GalleryActivity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

/**
 * Dagger module from creating an Injector for the GalleryActivity.
 */
@Module
public abstract class GalleryActivityModule {
    /**
     * This annotation yields a subcomponent and map entry for GalleryActivity. Installing it with
     * a hand-written module that binds the same key causes a duplicate-key error.
     */
    @ContributesAndroidInjector
    abstract GalleryActivity contributeGalleryActivity();
}
