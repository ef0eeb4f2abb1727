/*
 * Wires CustomKeyActivity with only a dispatching injector for activities, whose single route
 * leads to a CustomKeyActivity subcomponent. The Builder requires the application component before
 * build, and the constructor runs initialize to set the one provider of subcomponent builders.
 * injectActivity and the subcomponent's inject both end in the same member injection, so either
 * path leaves the activity holding a freshly built dispatching injector.
 */
package com.garlenix.tumblrfavs.dagger.component;

import android.app.Activity;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.garlenix.tumblrfavs.activities.CustomKeyActivity;
import com.garlenix.tumblrfavs.activities.CustomKeyActivity_MembersInjector;
import com.garlenix.tumblrfavs.dagger.module.CustomKeyActivityModule_ContributeCustomKeyActivity;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class DaggerCustomKeyActivityComponent implements CustomKeyActivityComponent {
  /**
   * Each get returns a new subcomponent builder; this is the sole value of the activity
   * dispatching map.
   */
  private Provider<CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent.Builder>
      customKeyActivitySubcomponentBuilderProvider;

  private DaggerCustomKeyActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new dispatching injector is built on each call; it can route only CustomKeyActivity, the
   * map's sole key.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Provider cast lets the subcomponent builder provider stand where the map declares a
    // provider of the injector factory type, which Java generics reject without it.
    return ImmutableMap.<Class<? extends Activity>,
            Provider<AndroidInjector.Factory<? extends Activity>>>
        of(CustomKeyActivity.class, (Provider) customKeyActivitySubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.customKeyActivitySubcomponentBuilderProvider =
        new Provider<CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent.Builder>() {
          @Override
          public CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent.Builder get() {
            return new CustomKeyActivitySubcomponentBuilder();
          }
        };
  }

  @CanIgnoreReturnValue
  private CustomKeyActivity injectCustomKeyActivity(CustomKeyActivity instance) {
    CustomKeyActivity_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  @Override
  public void injectActivity(CustomKeyActivity customKeyActivity) {
    injectCustomKeyActivity(customKeyActivity);
  }

  public static final class Builder {
    private TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException when the application component was never supplied.
     */
    public CustomKeyActivityComponent build() {
      if (tumblrFavoritesApplicationComponent == null) {
        throw new IllegalStateException(
            TumblrFavoritesApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerCustomKeyActivityComponent(this);
    }

    /**
     * Rejects null at once, before build can be reached.
     */
    public Builder tumblrFavoritesApplicationComponent(
        TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent =
          Preconditions.checkNotNull(tumblrFavoritesApplicationComponent);
      return this;
    }
  }

  /**
   * A fresh builder per get; build refuses to proceed until seedInstance has been given a non-null
   * activity.
   */
  private final class CustomKeyActivitySubcomponentBuilder
      extends CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent.Builder {
    private CustomKeyActivity seedInstance;

    @Override
    public CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(CustomKeyActivity.class.getCanonicalName() + " must be set");
      }
      return new CustomKeyActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(CustomKeyActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds no state and injects through the outer component's methods, giving the same result as
   * injectActivity.
   */
  private final class CustomKeyActivitySubcomponentImpl
      implements CustomKeyActivityModule_ContributeCustomKeyActivity.CustomKeyActivitySubcomponent {
    private CustomKeyActivitySubcomponentImpl(CustomKeyActivitySubcomponentBuilder builder) {}

    @CanIgnoreReturnValue
    private CustomKeyActivity injectCustomKeyActivity(CustomKeyActivity instance) {
      CustomKeyActivity_MembersInjector.injectDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfActivity());
      return instance;
    }

    @Override
    public void inject(CustomKeyActivity activity) {
      injectCustomKeyActivity(activity);
    }
  }
}
