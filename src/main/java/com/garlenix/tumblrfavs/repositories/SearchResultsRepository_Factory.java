/*
 * Dagger factory for SearchResultsRepository: get and provideInstance build a new repository on
 * each call, using whatever client the OkHttpClient provider returns. newSearchResultsRepository
 * builds one from a client passed in directly.
 */
package com.garlenix.tumblrfavs.repositories;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class SearchResultsRepository_Factory implements Factory<SearchResultsRepository> {
  private final Provider<OkHttpClient> clientProvider;

  public SearchResultsRepository_Factory(Provider<OkHttpClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public SearchResultsRepository get() {
    return provideInstance(clientProvider);
  }

  public static SearchResultsRepository_Factory create(Provider<OkHttpClient> clientProvider) {
    return new SearchResultsRepository_Factory(clientProvider);
  }

  public static SearchResultsRepository newSearchResultsRepository(OkHttpClient client) {
    return new SearchResultsRepository(client);
  }

  public static SearchResultsRepository provideInstance(Provider<OkHttpClient> clientProvider) {
    return new SearchResultsRepository(clientProvider.get());
  }
}
