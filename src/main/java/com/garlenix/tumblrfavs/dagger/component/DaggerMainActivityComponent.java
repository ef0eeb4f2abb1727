/*
 * Wires the main screen's injections on top of the application component, which must be supplied
 * through Builder. Small Provider adapters fetch the objects the application owns (account
 * manager, accounts repository, app state, key store and API manager) from that parent on demand.
 * From them the code builds the followed-blogs repository, the FollowedBlogsViewModel and a
 * ViewModelProvider.Factory keyed by ViewModel class. A MainActivity can be injected directly
 * through injectActivity or through the per-activity subcomponent reached from the dispatching
 * injector; both paths set the same two members, the dispatching injector and the shared
 * view-model factory.
 */
package com.garlenix.tumblrfavs.dagger.component;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.activities.MainActivity_MembersInjector;
import com.garlenix.tumblrfavs.dagger.module.MainActivityModule_ContributeMainActivity;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.repositories.AccountsRepository;
import com.garlenix.tumblrfavs.repositories.FollowedBlogsRepository_Factory;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.viewmodels.FollowedBlogsViewModel;
import com.garlenix.tumblrfavs.viewmodels.FollowedBlogsViewModel_Factory;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class DaggerMainActivityComponent implements MainActivityComponent {
  /**
   * Returns a new MainActivitySubcomponentBuilder on every get; it is the only value in the
   * activity-injector map.
   */
  private Provider<MainActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder> mainActivitySubcomponentBuilderProvider;

  /**
   * Holds a single entry, FollowedBlogsViewModel, and is handed to ViewModelFactory_Factory when
   * the view-model factory is wired.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  private FollowedBlogsRepository_Factory followedBlogsRepositoryProvider;

  private AccountsRepositoryProvider getAccountsRepositryProvider;

  private KeyStoreProvider getKeyStoreProvider;

  /**
   * Memoized through DoubleCheck, so every lookup in this component yields the same
   * FollowedBlogsViewModel instance.
   */
  private Provider<ViewModel> bindFollowedBlogsViewModelProvider;

  private FollowedBlogsViewModel_Factory followedBlogsViewModelProvider;

  private ViewModelFactory_Factory viewModelFactoryProvider;

  /**
   * Memoized, so every activity injected by this component receives the same factory object.
   */
  private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

  private AppStateManagerProvider getAppStateManagerProvider;

  private AccountManagerProvider getAccountManagerProvider;

  private TumblrApiManagerProvider getTumblrAPIManagerProvider;

  private DaggerMainActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new DispatchingAndroidInjector on each call, so each injected activity gets its own
   * injector. The map it wraps has MainActivity as its only key, so MainActivity is the only class
   * it can dispatch.
   */
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Provider cast lets the subcomponent-builder provider fill the wildcard-typed value
    // slot of this immutable one-entry map.
    return ImmutableMap
        .<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>
            of(MainActivity.class, (Provider) mainActivitySubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.mainActivitySubcomponentBuilderProvider =
        new Provider<MainActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder>() {
          @Override
          public MainActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder get() {
            return new MainActivitySubcomponentBuilder();
          }
        };
    this.getAppStateManagerProvider =
        new AppStateManagerProvider(builder.tumblrFavoritesApplicationComponent);
    this.getAccountManagerProvider =
        new AccountManagerProvider(builder.tumblrFavoritesApplicationComponent);
    this.getTumblrAPIManagerProvider =
        new TumblrApiManagerProvider(builder.tumblrFavoritesApplicationComponent);
    // The repository draws app state, the account manager and the API manager from the parent
    // component through the adapters above.
    this.followedBlogsRepositoryProvider =
        FollowedBlogsRepository_Factory.create(
            getAppStateManagerProvider, getAccountManagerProvider, getTumblrAPIManagerProvider);
    this.getAccountsRepositryProvider =
        new AccountsRepositoryProvider(builder.tumblrFavoritesApplicationComponent);
    this.getKeyStoreProvider =
        new KeyStoreProvider(builder.tumblrFavoritesApplicationComponent);
    this.followedBlogsViewModelProvider =
        FollowedBlogsViewModel_Factory.create(
            followedBlogsRepositoryProvider, getAccountsRepositryProvider, getKeyStoreProvider);
    // DoubleCheck makes the view model created at most once per component, on the first get. The
    // raw cast widens the FollowedBlogsViewModel provider to a ViewModel provider.
    this.bindFollowedBlogsViewModelProvider =
        DoubleCheck.provider((Provider) followedBlogsViewModelProvider);
    // builder(1) presizes the map for the single entry put below.
    this.mapOfClassOfAndProviderOfViewModelProvider =
        MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1)
            .put(FollowedBlogsViewModel.class, bindFollowedBlogsViewModelProvider)
            .build();
    this.viewModelFactoryProvider =
        ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    this.bindViewModelFactoryProvider =
        DoubleCheck.provider((Provider) viewModelFactoryProvider);
  }

  @CanIgnoreReturnValue
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfActivity());
    MainActivity_MembersInjector.injectMViewModelFactory(
        instance, bindViewModelFactoryProvider.get());
    return instance;
  }

  @Override
  public void injectActivity(MainActivity activity) {
    injectMainActivity(activity);
  }

  /**
   * Reached through mainActivitySubcomponentBuilderProvider; an activity must be seeded before
   * build is called.
   */
  private final class MainActivitySubcomponentBuilder
      extends MainActivityModule_ContributeMainActivity.MainActivitySubcomponent.Builder {
    private MainActivity seedInstance;

    @Override
    public MainActivityModule_ContributeMainActivity.MainActivitySubcomponent build() {
      // If no activity was seeded, build fails with an IllegalStateException that names
      // MainActivity.
      if (seedInstance == null) {
        throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
      }

      return new MainActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(MainActivity arg) {
      // Rejects null at once, so a null activity fails here rather than later at build.
      this.seedInstance = Preconditions.checkNotNull(arg);
    }
  }

  /**
   * Keeps no state of its own and ignores the builder argument. Injection uses the enclosing
   * component's providers, so both injection paths give the activity identical objects.
   */
  private final class MainActivitySubcomponentImpl
      implements MainActivityModule_ContributeMainActivity.MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(MainActivity arg) {
      injectMainActivity(arg);
    }

    @CanIgnoreReturnValue
    private MainActivity injectMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectDispatchingAndroidInjector(
          instance, DaggerMainActivityComponent.this.getDispatchingAndroidInjectorOfActivity());
      MainActivity_MembersInjector.injectMViewModelFactory(
          instance, DaggerMainActivityComponent.this.bindViewModelFactoryProvider.get());
      return instance;
    }
  }

  /**
   * The application component is this builder's only dependency, and it must be set before build.
   */
  public static final class Builder {
    private TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    private Builder() {}

    public Builder tumblrFavoritesApplicationComponent(
        TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      // A null parent throws NullPointerException from checkNotNull.
      this.tumblrFavoritesApplicationComponent = Preconditions.checkNotNull(tumblrFavoritesApplicationComponent);
      return this;
    }

    public MainActivityComponent build() {
      if (tumblrFavoritesApplicationComponent == null) {
        throw new IllegalStateException(TumblrFavoritesApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerMainActivityComponent(this);
    }
  }

  /**
   * Adapts the parent's getAccountManager to a Provider. It keeps no cache and asks the parent on
   * every get, so any reuse of one instance comes from the parent. A null result throws
   * NullPointerException with the message shown.
   */
  private static class AccountManagerProvider implements Provider<AccountManager> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    AccountManagerProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public AccountManager get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getAccountManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for the parent's accounts repository; a null result fails the same way.
   */
  private static class AccountsRepositoryProvider implements Provider<AccountsRepository> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    AccountsRepositoryProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public AccountsRepository get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getAccountsRepositry(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for the parent's app state manager.
   */
  private static class AppStateManagerProvider implements Provider<AppStateManager> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    AppStateManagerProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public AppStateManager get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getAppStateManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for the parent's key store.
   */
  private static class KeyStoreProvider implements Provider<TumblrKeyStore> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    KeyStoreProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public TumblrKeyStore get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getKeyStore(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same adapter pattern for the parent's API manager.
   */
  private static class TumblrApiManagerProvider implements Provider<TumblrApiManager> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    TumblrApiManagerProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public TumblrApiManager get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getTumblrAPIManager(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
