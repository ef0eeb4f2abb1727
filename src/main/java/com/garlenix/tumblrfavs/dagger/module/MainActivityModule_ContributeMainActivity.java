/*
 * Maps MainActivity.class to the builder of MainActivitySubcomponent, so the app's dispatching
 * injector can create that subcomponent and inject a MainActivity.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.app.Activity;

import com.garlenix.tumblrfavs.activities.MainActivity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Installs a subcomponent that builds the injector for MainActivity; the binding below makes it
 * reachable by activity class.
 */
@Module(subcomponents = MainActivityModule_ContributeMainActivity.MainActivitySubcomponent.class)
public abstract class MainActivityModule_ContributeMainActivity {
    /**
     * Never instantiated; the module works only through its abstract binding.
     */
    private MainActivityModule_ContributeMainActivity(){}

    /**
     * Exposes the subcomponent builder as the injector factory stored under the MainActivity key.
     */
    @Binds
    @IntoMap
    @ActivityKey(MainActivity.class)
    abstract AndroidInjector.Factory<? extends Activity>
    bindAndroidInjectorFactory(MainActivitySubcomponent.Builder builder);

    @Subcomponent
    public interface MainActivitySubcomponent extends AndroidInjector<MainActivity> {
        /**
         * The builder is what the map holds; it creates one subcomponent per injected activity.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MainActivity> {}
    }
}
