/*
 * Lets dagger.android inject GalleryActivity. The module installs a subcomponent and binds its
 * Builder into the map of AndroidInjector factories keyed by activity class, so a lookup by
 * GalleryActivity.class yields the factory that builds an injector for that activity.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.app.Activity;

import com.garlenix.tumblrfavs.activities.GalleryActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent.class)
public abstract class GalleryActivityModule_ContributeGalleryActivity {
    /**
     * The private constructor prevents the module from being instantiated.
     */
    private GalleryActivityModule_ContributeGalleryActivity(){}

    @Binds
    @IntoMap
    @ActivityKey(GalleryActivity.class)
    abstract AndroidInjector.Factory<? extends Activity>
    bindAndroidInjectorFactory(GalleryActivitySubcomponent.Builder builder);

    @Subcomponent
    public interface GalleryActivitySubcomponent extends AndroidInjector<GalleryActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GalleryActivity> {}
    }
}
