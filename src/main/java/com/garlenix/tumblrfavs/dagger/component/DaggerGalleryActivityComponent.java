/*
 * Assembles the gallery screen's object graph from an application-level component that must be
 * handed to Builder before build(). Each accessor of that component is wrapped in a small Provider
 * adapter. The adapters feed repository factories, a GalleryViewModel factory and a memoized
 * ViewModelProvider.Factory, which injectGalleryActivity sets on a GalleryActivity together with a
 * DispatchingAndroidInjector. The per-activity subcomponent made through that injector is an inner
 * class that reads this component's fields. Both injection paths therefore receive the same
 * ViewModelProvider.Factory instance.
 */
package com.garlenix.tumblrfavs.dagger.component;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.GalleryActivity_MembersInjector;
import com.garlenix.tumblrfavs.dagger.module.GalleryActivityModule_ContributeGalleryActivity;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.AppDatabase;
import com.garlenix.tumblrfavs.repositories.DownloadsRepository_Factory;
import com.garlenix.tumblrfavs.repositories.GalleryRepository_Factory;
import com.garlenix.tumblrfavs.repositories.LikesRepository_Factory;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.garlenix.tumblrfavs.tumblr.TumblrApiManager;
import com.garlenix.tumblrfavs.viewmodels.GalleryViewModel;
import com.garlenix.tumblrfavs.viewmodels.GalleryViewModel_Factory;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory_Factory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * One instance holds one set of memoized providers, so two components built from the same
 * application component still produce separate GalleryViewModel and factory instances.
 */
public final class DaggerGalleryActivityComponent implements GalleryActivityComponent {
  /**
   * Assigned last in initialize and read only when a DispatchingAndroidInjector is built, so it is
   * never read while still null.
   */
  private Provider<GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent.Builder> galleryActivitySubcomponentBuilderProvider;

  /**
   * These adapters and factories are plain providers with no caching of their own at this level;
   * each get goes back to the application component or the factory.
   */
  private AccountManagerProvider getAccountManagerProvider;

  private TumblrApiManagerProvider getTumblrAPIManagerProvider;

  private GalleryRepository_Factory galleryRepositoryProvider;

  private AppStateManagerProvider getAppStateManagerProvider;

  private AppDatabaseProvider getAppDatabaseProvider;

  private LikesRepository_Factory likesRepositoryProvider;

  private DownloadsRepository_Factory downloadsRepositoryProvider;

  private GalleryViewModel_Factory galleryViewModelProvider;

  private KeyStoreProvider getKeyStoreProvider;

  /**
   * Wrapped in DoubleCheck, so every get on this component yields the same GalleryViewModel.
   */
  private Provider<ViewModel> bindGalleryViewModelProvider;

  /**
   * Holds exactly one entry, keyed by GalleryViewModel.class; a lookup for any other ViewModel
   * class finds nothing here.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

  private ViewModelFactory_Factory viewModelFactoryProvider;

  /**
   * Memoized, so repeated injections share one factory and, through it, one GalleryViewModel.
   */
  private Provider<ViewModelProvider.Factory> bindViewModelFactoryProvider;

  /**
   * Private: the only way in is Builder.build, which has already checked that the application
   * component is set.
   */
  private DaggerGalleryActivityComponent(Builder builder) {
    initialize(builder);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each call returns a new injector, built from the one-entry map below.
   */
  @SuppressWarnings("unchecked")
  private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity(
      ) {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> getMapOfClassOfAndProviderOfFactoryOf(
      ) {
    // The raw Provider cast is needed because Java generics are invariant, so a Provider of the
    // subcomponent builder is not accepted as a Provider of AndroidInjector.Factory.
    return ImmutableMap.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>of(GalleryActivity.class, (Provider) galleryActivitySubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.getAccountManagerProvider = new AccountManagerProvider(builder.tumblrFavoritesApplicationComponent);
    this.getTumblrAPIManagerProvider = new TumblrApiManagerProvider(builder.tumblrFavoritesApplicationComponent);
    // The gallery, likes and downloads repositories all share the same account and API adapters.
    // Only the likes repository also receives app state and the database.
    this.galleryRepositoryProvider = GalleryRepository_Factory.create(getAccountManagerProvider, getTumblrAPIManagerProvider);
    this.getAppStateManagerProvider = new AppStateManagerProvider(builder.tumblrFavoritesApplicationComponent);
    this.getAppDatabaseProvider = new AppDatabaseProvider(builder.tumblrFavoritesApplicationComponent);
    this.likesRepositoryProvider = LikesRepository_Factory.create(getAppStateManagerProvider, getAccountManagerProvider, getTumblrAPIManagerProvider, getAppDatabaseProvider);
    this.downloadsRepositoryProvider = DownloadsRepository_Factory.create(getAccountManagerProvider, getTumblrAPIManagerProvider);
    this.getKeyStoreProvider = new KeyStoreProvider(builder.tumblrFavoritesApplicationComponent);
    // Five inputs, in this order. The key store adapter must be assigned just above, or the view
    // model factory would capture null.
    this.galleryViewModelProvider = GalleryViewModel_Factory.create(getAccountManagerProvider, galleryRepositoryProvider, likesRepositoryProvider, downloadsRepositoryProvider, getKeyStoreProvider);
    // DoubleCheck memoizes the first result. The raw cast lets a GalleryViewModel factory be
    // stored as Provider<ViewModel>.
    this.bindGalleryViewModelProvider = DoubleCheck.provider((Provider) galleryViewModelProvider);
    // builder(1) sizes the map for its single entry; the map holds the memoized provider, not a
    // view model, so creation stays lazy until first lookup.
    this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(1).put(GalleryViewModel.class, (Provider) bindGalleryViewModelProvider).build();
    this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    this.bindViewModelFactoryProvider = DoubleCheck.provider((Provider) viewModelFactoryProvider);
    // Returns a fresh builder on each get, so no seeded activity carries over from one injection
    // to the next.
    this.galleryActivitySubcomponentBuilderProvider = new Provider<GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent.Builder>() {
      @Override
      public GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent.Builder get(
          ) {
        return new GalleryActivitySubcomponentBuilder();
      }
    };
  }

  @CanIgnoreReturnValue
  private GalleryActivity injectGalleryActivity(GalleryActivity instance) {
    // Resolving the factory here triggers its one-time creation on the first injection; later
    // injections reuse it.
    GalleryActivity_MembersInjector.injectMViewModelFactory(instance, bindViewModelFactoryProvider.get());
    // The activity receives a newly built dispatching injector, not one shared with other
    // activities.
    GalleryActivity_MembersInjector.injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfActivity());
    return instance;
  }

  @Override
  public void injectActivity(GalleryActivity activity) {
    injectGalleryActivity(activity);
  }

  /**
   * Each get asks the application component again. A null result raises NullPointerException with
   * the given message instead of reaching a factory.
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
   * Same adapter pattern, used only by the likes repository.
   */
  private static class AppDatabaseProvider implements Provider<AppDatabase> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    AppDatabaseProvider(TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public AppDatabase get() {
      return Preconditions.checkNotNull(tumblrFavoritesApplicationComponent.getAppDatabase(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Shared by all three repositories.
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

  /**
   * Used only by the likes repository.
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
   * Used only by the gallery view model factory.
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

  public static final class Builder {
    private TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    private Builder() {
    }

    public Builder tumblrFavoritesApplicationComponent(
        TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      // Null is rejected here, at set time, rather than later in build.
      this.tumblrFavoritesApplicationComponent = Preconditions.checkNotNull(tumblrFavoritesApplicationComponent);
      return this;
    }

    public GalleryActivityComponent build() {
      // Calling build without first setting the application component fails with
      // IllegalStateException.
      if (tumblrFavoritesApplicationComponent == null) {
        throw new IllegalStateException(TumblrFavoritesApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerGalleryActivityComponent(this);
    }
  }

  /**
   * The seeded activity is kept only so build can insist it was supplied; the implementation does
   * not read it.
   */
  private final class GalleryActivitySubcomponentBuilder extends GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent.Builder {
    private GalleryActivity seedInstance;

    @Override
    public void seedInstance(GalleryActivity instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }

    @Override
    public GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent build() {
      // Building without seedInstance fails here, before any injection happens.
      if (seedInstance == null) {
        throw new IllegalStateException(GalleryActivity.class.getCanonicalName() + " must be set");
      }
      return new GalleryActivitySubcomponentImpl(this);
    }
  }

  /**
   * Not static, so it reads the enclosing component's provider fields directly; the constructor
   * ignores its builder.
   */
  private final class GalleryActivitySubcomponentImpl implements GalleryActivityModule_ContributeGalleryActivity.GalleryActivitySubcomponent {
    private GalleryActivitySubcomponentImpl(GalleryActivitySubcomponentBuilder builder) {
    }

    @CanIgnoreReturnValue
    private GalleryActivity injectGalleryActivity(GalleryActivity instance) {
      // Same two steps as the outer injectGalleryActivity, so either path leaves the activity in
      // the same state.
      GalleryActivity_MembersInjector.injectMViewModelFactory(instance, bindViewModelFactoryProvider.get());
      GalleryActivity_MembersInjector.injectDispatchingAndroidInjector(instance, getDispatchingAndroidInjectorOfActivity());
      return instance;
    }

    @Override
    public void inject(GalleryActivity activity) {
      injectGalleryActivity(activity);
    }
  }
}
