package com.garlenix.tumblrfavs.dagger.module;

import com.garlenix.tumblrfavs.fragments.BlogSearchFragment;

import dagger.android.ContributesAndroidInjector;

/**
 * Provides Dagger an injector for {@link BlogSearchFragment}
 */
@dagger.Module
public abstract class BlogSearchFragmentModule {
    /**
     * Generates an {@link AndroidInjector} for the {@link BlogSearchFragment}
     * @see BlogSearchFragmentModule_ContributeAdvancedSearchFragment
     * @return an {@link AndroidInjector} for the {@link BlogSearchFragment}.  When requested
     * by dagger, Dagger will automatically generate the AndroidInjector instance via
     * {@link BlogSearchFragmentModule_ContributeAdvancedSearchFragment}
     */
    @ContributesAndroidInjector
    abstract BlogSearchFragment contributeAdvancedSearchFragment();
}
