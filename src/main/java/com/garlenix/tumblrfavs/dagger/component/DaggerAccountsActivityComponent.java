/*
 * Wires an AccountsActivity with a view-model factory and a dispatching injector for activities,
 * drawing the accounts repository from the application component given to the Builder. The Builder
 * checks that dependency, and the constructor runs initialize once to build the provider chain
 * repository, AccountsViewModel, a map keyed by view-model class, then the factory. injectActivity
 * reads from that chain. The factory and the view model each sit behind a DoubleCheck, so every
 * injection through one component instance shares them.
 */
package com.garlenix.tumblrfavs.dagger.component;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.garlenix.tumblrfavs.activities.AccountsActivity;
import com.garlenix.tumblrfavs.activities.AccountsActivity_MembersInjector;
import com.garlenix.tumblrfavs.dagger.module.AccountsActivityModule_ContributeAccountsActivity;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.viewmodels.AccountsViewModel;
import com.garlenix.tumblrfavs.viewmodels.AccountsViewModel_Factory;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

@SuppressWarnings("unused")
public final class DaggerAccountsActivityComponent implements AccountsActivityComponent {
  /**
   * Each get hands out a new subcomponent builder; this provider is the sole value in the activity
   * dispatching map.
   */
  private Provider<AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent.Builder>
      accountsActivitySubcomponentBuilderProvider;

  /**
   * Asks the application component for the repository on every get, with no caching at this level.
   */
  private AccountsRepositoryProvider getAccountsRepositryProvider;

  /**
   * Memoized by DoubleCheck: the first get creates the AccountsViewModel and later gets return
   * that same object.
   */
  private Provider<ViewModel> bindAccountsViewModelProvider;

  /**
   * One-entry map from AccountsViewModel.class to the memoized provider, which the view-model
   * factory looks up by class.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  private ViewModelFactory_Factory viewModelFactoryProvider;

  /**
   * Memoized, so every activity injected by this component receives the same factory object.
   */
  private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

  private AccountsViewModel_Factory accountsViewModelProvider;

  private DaggerAccountsActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new dispatching injector is built on each call; it can route only AccountsActivity, the sole
   * key of its map.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Provider cast is needed because Java generics do not accept a provider of the
    // subcomponent builder where the map declares a provider of the injector factory type.
    return ImmutableMap.<Class<? extends Activity>,
            Provider<AndroidInjector.Factory<? extends Activity>>>
        of(AccountsActivity.class, (Provider) accountsActivitySubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.accountsActivitySubcomponentBuilderProvider =
        new Provider<AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent.Builder>() {
          @Override
          public AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent.Builder get() {
            return new AccountsActivitySubcomponentBuilder();
          }
        };
    this.getAccountsRepositryProvider =
        new AccountsRepositoryProvider(builder.tumblrFavoritesApplicationComponent);
    this.accountsViewModelProvider = AccountsViewModel_Factory.create(getAccountsRepositryProvider);
    this.bindAccountsViewModelProvider = DoubleCheck.provider((Provider) accountsViewModelProvider);
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1)
            .put(AccountsViewModel.class, bindAccountsViewModelProvider)
            .build();
    this.viewModelFactoryProvider =
        ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    this.bindViewModelFactoryProvider =
        DoubleCheck.provider((Provider) viewModelFactoryProvider);
  }

  @CanIgnoreReturnValue
  private AccountsActivity injectAccountsActivity(AccountsActivity instance) {
    AccountsActivity_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    AccountsActivity_MembersInjector.injectMViewModelFactory(
        instance, bindViewModelFactoryProvider.get());
    return instance;
  }

  @Override
  public void injectActivity(AccountsActivity accountsActivity) {
    injectAccountsActivity(accountsActivity);
  }

  public static final class Builder {
    private TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException when the application component was never supplied, so
     * initialize never works from a null dependency.
     */
    public AccountsActivityComponent build() {
      if (tumblrFavoritesApplicationComponent == null) {
        throw new IllegalStateException(
            TumblrFavoritesApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAccountsActivityComponent(this);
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
  private final class AccountsActivitySubcomponentBuilder
      extends AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent.Builder {
    private AccountsActivity seedInstance;

    @Override
    public AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(AccountsActivity.class.getCanonicalName() + " must be set");
      }
      return new AccountsActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(AccountsActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Holds no state of its own and injects through the outer component's fields, so activities
   * injected this way share the same memoized factory and view model.
   */
  private final class AccountsActivitySubcomponentImpl
      implements AccountsActivityModule_ContributeAccountsActivity.AccountsActivitySubcomponent {
    private AccountsActivitySubcomponentImpl(AccountsActivitySubcomponentBuilder builder) {}

    @CanIgnoreReturnValue
    private AccountsActivity injectAccountsActivity(AccountsActivity instance) {
      AccountsActivity_MembersInjector.injectDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfActivity());
      AccountsActivity_MembersInjector.injectMViewModelFactory(
          instance, bindViewModelFactoryProvider.get());
      return instance;
    }

    @Override
    public void inject(AccountsActivity activity) {
      injectAccountsActivity(activity);
    }
  }

  private static class AccountsRepositoryProvider implements Provider<AccountsRepository> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    AccountsRepositoryProvider(
        TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public AccountsRepository get() {
      // A null repository from the application component fails here with this message instead of
      // reaching the view model.
      return Preconditions.checkNotNull(
          tumblrFavoritesApplicationComponent.getAccountsRepositry(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
