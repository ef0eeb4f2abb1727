/*
 * Lets dagger.android inject CustomKeyActivity. The module installs a subcomponent and binds that
 * subcomponent's Builder into the map of AndroidInjector factories, keyed by
 * CustomKeyActivity.class, so a lookup by that activity class finds the factory that builds its
 * injector.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.app.Activity;

import com.garlenix.tumblrfavs.activities.CustomKeyActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent.class)
public abstract class CustomKeyActivityModule_ContributeCustomKeyActivity {
    /**
     * The private constructor keeps the module from being instantiated, so only its abstract
     * binding is used.
     */
    private CustomKeyActivityModule_ContributeCustomKeyActivity(){}

    @Binds
    @IntoMap
    @ActivityKey(CustomKeyActivity.class)
    abstract AndroidInjector.Factory<? extends Activity>
    bindAndroidInjectorFactory(CustomKeyActivitySubcomponent.Builder builder);

    @Subcomponent
    public interface CustomKeyActivitySubcomponent extends AndroidInjector<CustomKeyActivity>{
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<CustomKeyActivity>{}
    }
}
