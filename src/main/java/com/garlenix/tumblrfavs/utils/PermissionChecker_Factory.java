/*
 * Supplies PermissionChecker instances for dependency injection, each built from whatever activity
 * the Provider yields at that moment. get delegates to provideInstance, and create wraps a
 * Provider in a new factory.
 */
package com.garlenix.tumblrfavs.utils;

import androidx.appcompat.app.AppCompatActivity;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionChecker_Factory implements Factory<PermissionChecker> {
  private final Provider<AppCompatActivity> activityProvider;

  public PermissionChecker_Factory(Provider<AppCompatActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public PermissionChecker get() {
    return provideInstance(activityProvider);
  }

  public static PermissionChecker_Factory create(Provider<AppCompatActivity> activityProvider) {
    return new PermissionChecker_Factory(activityProvider);
  }

  /**
   * Builds a new checker on every call with no caching, so two gets give two checkers with
   * separate pending state.
   */
  public static PermissionChecker provideInstance(Provider<AppCompatActivity> activityProvider) {
    return new PermissionChecker(activityProvider.get());
  }

  /**
   * Builds from an AppCompatActivity given directly, without going through a Provider.
   */
  public static PermissionChecker newPermissionChecker(AppCompatActivity activity) {
    return new PermissionChecker(activity);
  }
}
