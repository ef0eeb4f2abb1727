package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.dagger.module.FollowedBlogsViewModelModule;
import com.garlenix.tumblrfavs.dagger.module.MainActivityModule;
import com.garlenix.tumblrfavs.dagger.scope.MainActivityScope;

import dagger.Component;

/**
 * Generates a Dagger injector for the {@link MainActivity}.  This injector can only be used by
 * the Activity instance
 */

@Component(dependencies = {TumblrFavoritesApplicationComponent.class}, modules = {MainActivityModule.class, FollowedBlogsViewModelModule.class})
@MainActivityScope
public interface MainActivityComponent {
    // Fills MainActivity's injected members from this component's modules plus whatever the
    // application component exposes through its provision methods.
    void injectActivity(MainActivity mainActivity);
}
