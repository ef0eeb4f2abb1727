/*
 * Static setters that members injection calls to fill MainActivity's two injected fields; each one
 * writes its argument straight into the field, with no check for null.
 */
package com.garlenix.tumblrfavs.activities;

import android.app.Activity;

import androidx.lifecycle.ViewModelProvider;

import dagger.android.DispatchingAndroidInjector;

/**
 * Dagger members injection for MainActivity: sets mViewModelFactory and
 * dispatchingAndroidInjector. Both fields must not be private, since they are written directly.
 */
public final class MainActivity_MembersInjector {
  public static void injectMViewModelFactory(MainActivity instance,
      ViewModelProvider.Factory mViewModelFactory) {
    // Replaces any earlier factory; a later call wins.
    instance.mViewModelFactory = mViewModelFactory;
  }

  public static void injectDispatchingAndroidInjector(MainActivity instance,
      DispatchingAndroidInjector<Activity> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }
}
