/*
 * Sets BlogSearchActivity's package-visible fragment dispatching injector from a provider. A value
 * is fetched from the provider each time injectMembers runs.
 */
package com.garlenix.tumblrfavs.activities;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BlogSearchActivity_MembersInjector implements MembersInjector<BlogSearchActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  public BlogSearchActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<BlogSearchActivity> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider) {
    return new BlogSearchActivity_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  /**
   * Must run before any fragment asks the activity for supportFragmentInjector; otherwise that
   * call returns null.
   */
  @Override
  public void injectMembers(BlogSearchActivity instance) {
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  public static void injectDispatchingAndroidInjector(BlogSearchActivity instance,
      DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
