package com.garlenix.tumblrfavs.activities;

import android.app.Activity;

import androidx.lifecycle.y;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for GalleryActivity. It sets mViewModelFactory and
 * dispatchingAndroidInjector from their providers. Both fields must not be private, since they are
 * written directly.
 */
public final class GalleryActivity_MembersInjector implements MembersInjector<GalleryActivity> {
  private final Provider<y.b_2> mViewModelFactoryProvider;

  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  public GalleryActivity_MembersInjector(Provider<y.b_2> mViewModelFactoryProvider,
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    this.mViewModelFactoryProvider = mViewModelFactoryProvider;
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<GalleryActivity> create(
      Provider<y.b_2> mViewModelFactoryProvider,
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    return new GalleryActivity_MembersInjector(mViewModelFactoryProvider, dispatchingAndroidInjectorProvider);
  }

  /**
   * mViewModelFactory is set before dispatchingAndroidInjector, each from a fresh Provider.get
   * call on every injection.
   */
  @Override
  public void injectMembers(GalleryActivity instance) {
    injectMViewModelFactory(instance, mViewModelFactoryProvider.get());
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  public static void injectMViewModelFactory(GalleryActivity instance,
      y.b_2 mViewModelFactory) {
    instance.mViewModelFactory = mViewModelFactory;
  }

  public static void injectDispatchingAndroidInjector(GalleryActivity instance,
      DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
