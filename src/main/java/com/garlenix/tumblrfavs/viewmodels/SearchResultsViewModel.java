/*
 * Holds search results for the search screen, backed by SearchResultsRepository. The constructor
 * requests results with null parameters, doSearch swaps in the LiveData for a new search, and
 * clearData asks the repository to drop its results.
 */
package com.garlenix.tumblrfavs.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.garlenix.tumblrfavs.models.SearchParameters;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.SearchResultsRepository;

import java.util.List;

import javax.inject.Inject;

public class SearchResultsViewModel extends ViewModel {

    private SearchResultsRepository mSearchResultsRepository;

    private LiveData<List<BlogElement>> mBlogs;

    @Inject
    public SearchResultsViewModel(SearchResultsRepository searchResultsRepository) {

        mSearchResultsRepository = searchResultsRepository;

        init();
    }

    private void init() {

        // Null search parameters produce the initial LiveData that is exposed before any search is
        // made.
        mBlogs = mSearchResultsRepository.getSearchResults(null);
    }

    public void clearData() {
        mSearchResultsRepository.clearSearchResults();
    }

    public void doSearch(SearchParameters searchParameters) {
        // Replaces the held LiveData, so observers attached to an earlier getBlogs result have to
        // call getBlogs again to see this search.
        mBlogs = mSearchResultsRepository.getSearchResults(searchParameters);
    }

    public LiveData<List<BlogElement>> getBlogs() {
        return mBlogs;
    }
}
