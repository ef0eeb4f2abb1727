package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.activities.BlogSearchActivity;

import dagger.android.ContributesAndroidInjector;

/**
 * Provides Dagger an injector for {@link BlogSearchActivity}
 */
@dagger.Module
public abstract class BlogSearchActivityModule {

    /**
     * Generates an {@link AndroidInjector} for the {@link BlogSearchActivity}
     * @see BlogSearchActivityModule_ContributeBlogSearchActivity
     * @return an {@link AndroidInjector} for the {@link BlogSearchActivity}
     */
    @ContributesAndroidInjector(modules = BlogSearchFragmentModule.class)
    abstract BlogSearchActivity contributeBlogSearchActivity();
}
