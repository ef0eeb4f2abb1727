/*
 * Supplies ViewModels for the main activity's scope. FollowedBlogsViewModel is added to the
 * ViewModel map keyed by class, and ViewModelFactory is bound as the ViewModelProvider.Factory,
 * both under MainActivityScope.
 */
package com.garlenix.tumblrfavs.dagger.module;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garlenix.tumblrfavs.dagger.key.ViewModelKey;
import com.garlenix.tumblrfavs.dagger.scope.MainActivityScope;
import com.garlenix.tumblrfavs.viewmodels.FollowedBlogsViewModel;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

@Module
public abstract class FollowedBlogsViewModelModule {
    /**
     * The ViewModelKey makes FollowedBlogsViewModel.class the map key for this entry.
     */
    @Binds
    @IntoMap
    @ViewModelKey(FollowedBlogsViewModel.class)
    @MainActivityScope
    abstract ViewModel bindFollowedBlogsViewModel(FollowedBlogsViewModel viewModel);

    @MainActivityScope
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory factory);
}
