/*
 * Declares the gallery screen's component: it depends on the application component for shared
 * objects, adds the gallery activity and view-model modules under the gallery scope, and injects a
 * GalleryActivity.
 */
package com.garlenix.tumblrfavs.dagger.component;

import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.dagger.module.GalleryActivityModule;
import com.garlenix.tumblrfavs.dagger.module.GalleryViewModelModule;
import com.garlenix.tumblrfavs.dagger.scope.GalleryActivityScope;

import dagger.Component;

@GalleryActivityScope
@Component(
        dependencies = {TumblrFavoritesApplicationComponent.class},
        modules = {
                GalleryActivityModule.class,
                GalleryViewModelModule.class
        }
)
public interface GalleryActivityComponent {
    void injectActivity(GalleryActivity galleryActivity);
}
