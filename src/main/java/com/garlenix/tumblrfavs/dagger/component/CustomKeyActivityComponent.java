/*
 * Declares the component for CustomKeyActivity, scoped to CustomKeyActivityScope, using one module
 * plus the application component.
 */
package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.activities.CustomKeyActivity;
import com.garlenix.tumblrfavs.dagger.module.CustomKeyActivityModule;
import com.garlenix.tumblrfavs.dagger.scope.CustomKeyActivityScope;

import dagger.Component;

@CustomKeyActivityScope
@Component(modules = {CustomKeyActivityModule.class}, dependencies = {
        TumblrFavoritesApplicationComponent.class })
public interface CustomKeyActivityComponent {

    // Fills the activity's injected members.
    void injectActivity(CustomKeyActivity customKeyActivity);

}
