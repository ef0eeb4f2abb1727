/*
 * Registers an injector factory for BlogSearchFragment in the map of androidx Fragment injector
 * factories keyed by FragmentKey. When a BlogSearchFragment asks to be injected, the lookup by its
 * class yields this subcomponent's Builder, which is seeded with the fragment and built into an
 * injector. BlogSearchFragmentModule is installed in the BlogSearchActivity subcomponent, so this
 * entry lives inside that activity's injector.
 */
package com.garlenix.tumblrfavs.dagger.module;

import androidx.fragment.app.Fragment;

import com.garlenix.tumblrfavs.fragments.BlogSearchFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

/**
 * Namespace for the {@link dagger.android.AndroidInjector} used specifically for the
 * {@link BlogSearchFragment}
 */
@dagger.Module(subcomponents = BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent.class)
public abstract class BlogSearchFragmentModule_ContributeAdvancedSearchFragment {
    private BlogSearchFragmentModule_ContributeAdvancedSearchFragment() {
    }

    /**
     * The map is typed on androidx Fragment, so only fragments of that type find this entry.
     */
    @Binds
    @IntoMap
    @FragmentKey(BlogSearchFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
            BlogSearchFragmentSubcomponent.Builder builder);

    /**
     * Allows Dagger to generate an {@link AndroidInjector} for {@link BlogSearchFragment}
     */
    @Subcomponent
    public interface BlogSearchFragmentSubcomponent extends AndroidInjector<BlogSearchFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BlogSearchFragment> {
        }
    }
}
