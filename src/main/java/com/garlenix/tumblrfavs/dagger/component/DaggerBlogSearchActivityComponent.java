/*
 * Wires BlogSearchActivity and its BlogSearchFragment: the activity receives only a dispatching
 * injector for fragments, while each fragment's subcomponent supplies a view-model factory. The
 * OkHttpClient comes from the application component given to the Builder; initialize wraps it in a
 * provider that each fragment subcomponent feeds into the repository factory and then the
 * SearchResultsViewModel factory. Nothing in this class is wrapped in DoubleCheck, and each
 * fragment injection builds a new ViewModelFactory around a one-entry map.
 */
package com.garlenix.tumblrfavs.dagger.component;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.garlenix.tumblrfavs.activities.BlogSearchActivity;
import com.garlenix.tumblrfavs.activities.BlogSearchActivity_MembersInjector;
import com.garlenix.tumblrfavs.dagger.module.BlogSearchFragmentModule_ContributeAdvancedSearchFragment;
import com.garlenix.tumblrfavs.fragments.BlogSearchFragment;
import com.garlenix.tumblrfavs.fragments.BlogSearchFragment_MembersInjector;
import com.garlenix.tumblrfavs.repositories.SearchResultsRepository_Factory;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel_Factory;
import com.garlenix.tumblrfavs.viewmodels.ViewModelFactory;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public final class DaggerBlogSearchActivityComponent implements BlogSearchActivityComponent {
  /**
   * Each get gives a new fragment subcomponent builder; this provider is the sole value in the
   * fragment dispatching map.
   */
  private Provider<BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent.Builder>
      blogSearchFragmentSubcomponentBuilderProvider;

  /**
   * Shared by every fragment subcomponent this component creates; it queries the application
   * component on each get.
   */
  private OkHttpClientProvider getOkHttpClientProvider;

  private DaggerBlogSearchActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * A new dispatching injector is built on each call; it can route only BlogSearchFragment, the
   * sole key of its map.
   */
  private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
    return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
        getMapOfClassOfAndProviderOfFactoryOf());
  }

  @SuppressWarnings("unchecked")
  private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>
      getMapOfClassOfAndProviderOfFactoryOf() {
    // The raw Provider cast bridges the subcomponent builder provider to the injector factory
    // provider type the map declares, which Java generics do not allow directly.
    return ImmutableMap.<Class<? extends Fragment>,
            Provider<AndroidInjector.Factory<? extends Fragment>>>
        of(BlogSearchFragment.class, (Provider) blogSearchFragmentSubcomponentBuilderProvider);
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.blogSearchFragmentSubcomponentBuilderProvider =
        new Provider<BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent.Builder>() {
          @Override
          public BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent.Builder get() {
            return new BlogSearchFragmentSubcomponentBuilder();
          }
        };
    this.getOkHttpClientProvider =
        new OkHttpClientProvider(builder.tumblrFavoritesApplicationComponent);
  }

  @CanIgnoreReturnValue
  private BlogSearchActivity injectBlogSearchActivity(BlogSearchActivity instance) {
    // The activity is given only the fragment dispatching injector; the view-model factory goes to
    // fragments alone.
    BlogSearchActivity_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfFragment());
    return instance;
  }

  @Override
  public void injectActivity(BlogSearchActivity blogSearchActivity) {
    injectBlogSearchActivity(blogSearchActivity);
  }

  public static final class Builder {
    private TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    private Builder() {}

    /**
     * Throws IllegalStateException when the application component was never supplied, so the
     * client provider never wraps null.
     */
    public BlogSearchActivityComponent build() {
      if (tumblrFavoritesApplicationComponent == null) {
        throw new IllegalStateException(
            TumblrFavoritesApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerBlogSearchActivityComponent(this);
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
   * fragment.
   */
  private final class BlogSearchFragmentSubcomponentBuilder
      extends BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent.Builder {
    private BlogSearchFragment seedInstance;

    @Override
    public BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(BlogSearchFragment.class.getCanonicalName() + " must be set");
      }
      return new BlogSearchFragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BlogSearchFragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Each instance owns its repository and view-model providers, so two fragments get separate
   * provider chains over the one shared client provider.
   */
  private final class BlogSearchFragmentSubcomponentImpl
      implements BlogSearchFragmentModule_ContributeAdvancedSearchFragment.BlogSearchFragmentSubcomponent {
    private SearchResultsViewModel_Factory searchResultsViewModelProvider;

    private SearchResultsRepository_Factory searchResultsRepositoryProvider;

    private BlogSearchFragmentSubcomponentImpl(BlogSearchFragmentSubcomponentBuilder builder) {
      initialize(builder);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final BlogSearchFragmentSubcomponentBuilder builder) {
      this.searchResultsRepositoryProvider =
          SearchResultsRepository_Factory.create(getOkHttpClientProvider);
      this.searchResultsViewModelProvider =
          SearchResultsViewModel_Factory.create(
              (Provider) searchResultsRepositoryProvider);
    }

    /**
     * Rebuilt on every call, yet every map from one subcomponent points at the same
     * searchResultsViewModelProvider.
     */
    @SuppressWarnings("unchecked")
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> getMapOfClassOfAndProviderOfViewModel() {
      return ImmutableMap.<Class<? extends ViewModel>, Provider<ViewModel>>of(
          SearchResultsViewModel.class, (Provider) searchResultsViewModelProvider);
    }

    /**
     * A new ViewModelFactory per call, and injectBlogSearchFragment calls this once per injection.
     */
    private ViewModelFactory getViewModelFactory() {
      return new ViewModelFactory(getMapOfClassOfAndProviderOfViewModel());
    }

    @CanIgnoreReturnValue
    private BlogSearchFragment injectBlogSearchFragment(BlogSearchFragment instance) {
      // Sets the fragment's factory; no other member is injected into the fragment.
      BlogSearchFragment_MembersInjector.injectMViewModelFactory(
          instance, getViewModelFactory());
      return instance;
    }

    @Override
    public void inject(BlogSearchFragment fragment) {
      injectBlogSearchFragment(fragment);
    }
  }

  private static class OkHttpClientProvider implements Provider<OkHttpClient> {
    private final TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent;

    OkHttpClientProvider(
        TumblrFavoritesApplicationComponent tumblrFavoritesApplicationComponent) {
      this.tumblrFavoritesApplicationComponent = tumblrFavoritesApplicationComponent;
    }

    @Override
    public OkHttpClient get() {
      // A null client from the application component fails here with this message instead of
      // reaching the repository.
      return Preconditions.checkNotNull(
          tumblrFavoritesApplicationComponent.getOkHttpClient(),
          "Cannot return null from a non-@Nullable component method");
    }
  }
}
