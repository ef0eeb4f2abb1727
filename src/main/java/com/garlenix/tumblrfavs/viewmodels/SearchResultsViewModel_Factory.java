/*
 * Builds SearchResultsViewModel instances for Dagger from a Provider of SearchResultsRepository.
 * get() and provideInstance resolve the provider and construct a new view model on every call.
 * newSearchResultsViewModel takes a repository that already exists.
 */
package com.garlenix.tumblrfavs.viewmodels;

import com.garlenix.tumblrfavs.repositories.SearchResultsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SearchResultsViewModel_Factory implements Factory<SearchResultsViewModel> {
  private final Provider<SearchResultsRepository> searchResultsRepositoryProvider;

  public SearchResultsViewModel_Factory(
      Provider<SearchResultsRepository> searchResultsRepositoryProvider) {
    this.searchResultsRepositoryProvider = searchResultsRepositoryProvider;
  }

  @Override
  public SearchResultsViewModel get() {
    return provideInstance(searchResultsRepositoryProvider);
  }

  public static SearchResultsViewModel_Factory create(
      Provider<SearchResultsRepository> searchResultsRepositoryProvider) {
    return new SearchResultsViewModel_Factory(searchResultsRepositoryProvider);
  }

  public static SearchResultsViewModel newSearchResultsViewModel(
      SearchResultsRepository searchResultsRepository) {
    return new SearchResultsViewModel(searchResultsRepository);
  }

  public static SearchResultsViewModel provideInstance(
      Provider<SearchResultsRepository> searchResultsRepositoryProvider) {
    // The view model constructor immediately queries the repository with null parameters, so a
    // search read happens as soon as the instance is built.
    return new SearchResultsViewModel(searchResultsRepositoryProvider.get());
  }
}
