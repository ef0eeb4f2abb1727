/*
 * Fills the activity injector field of the application object from a provider so the application
 * can hand out activity injectors. The provider is stored at construction, and each injectMembers
 * call asks it for a value and writes that value straight into the field.
 */
package com.garlenix.tumblrfavs;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class TumblrFavoritesApplication_MembersInjector implements MembersInjector<TumblrFavoritesApplication> {
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  public TumblrFavoritesApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  /**
   * Static factory that behaves the same as the constructor.
   */
  public static MembersInjector<TumblrFavoritesApplication> create(Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    return new TumblrFavoritesApplication_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(TumblrFavoritesApplication instance) {
    // The provider is queried on every call, so whether the same injector is reused depends on
    // that provider.
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  public static void injectDispatchingAndroidInjector(TumblrFavoritesApplication instance, DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    // The direct field write works only because dispatchingAndroidInjector is package-private and
    // this class shares its package.
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
