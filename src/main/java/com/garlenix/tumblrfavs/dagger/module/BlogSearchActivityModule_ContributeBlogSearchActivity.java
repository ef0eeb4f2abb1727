/*
 * Registers an injector factory for BlogSearchActivity in the map of Activity injector factories,
 * keyed by the activity class. Unlike the plain activity registrations, its subcomponent installs
 * BlogSearchFragmentModule. An activity injector built from it therefore also carries the entry
 * for BlogSearchFragment, so fragments hosted by this activity can be injected through it.
 */
package com.garlenix.tumblrfavs.dagger.module;

import android.app.Activity;

import com.garlenix.tumblrfavs.activities.BlogSearchActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

/**
 * Namespace for the {@link dagger.android.AndroidInjector} used specifically for the
 * {@link BlogSearchActivity}
 */
@dagger.Module(subcomponents = BlogSearchActivityModule_ContributeBlogSearchActivity.BlogSearchActivitySubcomponent.class)
public abstract class BlogSearchActivityModule_ContributeBlogSearchActivity {
    private BlogSearchActivityModule_ContributeBlogSearchActivity() {
    }

    /**
     * The Builder serves as the factory under the BlogSearchActivity class key; a duplicate key
     * for the same class in this map is a Dagger compile-time error.
     */
    @Binds
    @IntoMap
    @ActivityKey(com.garlenix.tumblrfavs.activities.BlogSearchActivity.class)
    abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
            BlogSearchActivitySubcomponent.Builder builder);

    /**
     * Allows Dagger to generate an {@link dagger.android.AndroidInjector} for
     * {@link BlogSearchActivity}
     */
    @Subcomponent(modules = {BlogSearchFragmentModule.class})
    public interface BlogSearchActivitySubcomponent extends AndroidInjector<com.garlenix.tumblrfavs.activities.BlogSearchActivity> {
        // Inherits seedInstance and build from AndroidInjector.Builder; the seeded activity is
        // bound before its fields are injected.
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<com.garlenix.tumblrfavs.activities.BlogSearchActivity> {
        }
    }
}
