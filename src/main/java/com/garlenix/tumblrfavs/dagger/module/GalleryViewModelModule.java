/*
 * Supplies ViewModels within GalleryActivityScope. GalleryViewModel goes into the ViewModel map
 * keyed by its class, and ViewModelFactory is bound as the ViewModelProvider.Factory for the same
 * scope.
 */
package com.garlenix.tumblrfavs.dagger.module;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garlenix.tumblrfavs.dagger.key.ViewModelKey;
import com.garlenix.tumblrfavs.dagger.scope.GalleryActivityScope;
import com.garlenix.tumblrfavs.viewmodels.GalleryViewModel;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

@Module
public abstract class GalleryViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(GalleryViewModel.class)
    @GalleryActivityScope
    abstract ViewModel bindGalleryViewModel(GalleryViewModel viewModel);

    /**
     * Both bindings carry GalleryActivityScope, so each is held once per component of that scope.
     */
    @GalleryActivityScope
    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory factory);
}
