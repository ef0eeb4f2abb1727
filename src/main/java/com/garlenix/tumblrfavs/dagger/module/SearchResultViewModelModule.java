/*
 * Adds SearchResultsViewModel to the ViewModel map keyed by class and binds ViewModelFactory as
 * the ViewModelProvider.Factory. Unlike the gallery and followed-blogs modules, neither binding
 * here carries a scope annotation.
 */
package com.garlenix.tumblrfavs.dagger.module;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.garlenix.tumblrfavs.dagger.key.ViewModelKey;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;

@Module
public abstract class SearchResultViewModelModule {
    @ViewModelKey(SearchResultsViewModel.class)
    @Binds
    @IntoMap
    abstract ViewModel bindSearchResultsViewModel(SearchResultsViewModel viewModel);

    @Binds
    abstract ViewModelProvider.Factory bindViewModelFactory(ViewModelFactory factory);
}
