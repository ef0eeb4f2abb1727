/*
 * Assigns the dispatching activity injector into CustomKeyActivity's field. Each injectMembers
 * call takes a value from the provider with get().
 */
package com.garlenix.tumblrfavs.activities;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CustomKeyActivity_MembersInjector implements MembersInjector<CustomKeyActivity> {
  /**
   * Kept as a provider rather than a value, so the value is fetched when injection runs, not when
   * the injector is built.
   */
  private final Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider;

  public CustomKeyActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
  }

  public static MembersInjector<CustomKeyActivity> create(
      Provider<DispatchingAndroidInjector<Activity>> dispatchingAndroidInjectorProvider) {
    return new CustomKeyActivity_MembersInjector(dispatchingAndroidInjectorProvider);
  }

  @Override
  public void injectMembers(CustomKeyActivity instance) {
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
  }

  /**
   * Static, so the field can be set directly with a value already in hand. It writes the
   * package-visible field without any checks.
   */
  public static void injectDispatchingAndroidInjector(CustomKeyActivity instance,
      DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
