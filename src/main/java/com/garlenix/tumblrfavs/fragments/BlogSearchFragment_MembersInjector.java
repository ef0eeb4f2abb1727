/*
 * Dagger members injector for BlogSearchFragment: injectMembers fetches a
 * ViewModelProvider.Factory from the provider and writes it into the fragment's package-private
 * field, which is why this class sits in the fragment's own package. create and the constructor
 * only store the provider; nothing is fetched until injection.
 */
package com.garlenix.tumblrfavs.fragments;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BlogSearchFragment_MembersInjector
        implements MembersInjector<BlogSearchFragment> {
    private final Provider<ViewModelProvider.Factory>
            mViewModelFactoryProvider;

    public BlogSearchFragment_MembersInjector(
            Provider<ViewModelProvider.Factory> mViewModelFactoryProvider) {
        this.mViewModelFactoryProvider = mViewModelFactoryProvider;
    }

    public static MembersInjector<BlogSearchFragment> create(
            Provider<ViewModelProvider.Factory> mViewModelFactoryProvider) {
        return new BlogSearchFragment_MembersInjector(
                mViewModelFactoryProvider);
    }

    @Override
    public void injectMembers(BlogSearchFragment instance) {
        // Calls get() on every injection, so the provider's scoping decides whether fragments
        // share one factory instance.
        injectMViewModelFactory(instance, mViewModelFactoryProvider.get());
    }

    public static void injectMViewModelFactory(BlogSearchFragment instance,
                                               ViewModelProvider.Factory mViewModelFactory) {
        instance.mViewModelFactory = mViewModelFactory;
    }
}
