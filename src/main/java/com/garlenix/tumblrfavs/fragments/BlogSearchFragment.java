/*
 * Blog search screen: the user types whitespace-separated keywords, and onSearchClick turns them
 * into SearchParameters, resets the result list, inserts a null placeholder row for a progress bar
 * and asks SearchResultsViewModel to search. The view model's LiveData delivers result batches to
 * updateUI, which drops placeholders and appends blogs that have posts, unless the close button
 * has set mInterrupted. mSearchResults is shared by reference with SearchResultAdapter, so each
 * change is followed by notifyDataSetChanged. A scroll listener and the adapter's load-more
 * callback handle reaching the end of the list.
 */
package com.garlenix.tumblrfavs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.adapters.PostsListAdapter;
import com.garlenix.tumblrfavs.adapters.SearchResultAdapter;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.models.SearchParameters;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;
import com.garlenix.tumblrfavs.views.ExtendedSearchView;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

public class BlogSearchFragment extends Fragment {

    private final static String LOGTAG = BlogSearchFragment.class.getSimpleName();

    /**
     * Assigned by AndroidSupportInjection.inject in onActivityCreated and must be set before
     * configureViewModel reads it.
     */
    @Inject
    ViewModelProvider.Factory mViewModelFactory;

    private SearchResultAdapter mResultsAdapter;

    @BindView(R.id.search_view)
    ExtendedSearchView mSearchView;

    @BindView(R.id.search_results)
    RecyclerView mSearchResultView;

    /**
     * Serves both as the offset step per received batch and as the scroll look-ahead: loading more
     * is considered once the last visible row is within this many rows of the end.
     */
    private static int BLOGS_PAGE_SIZE = 4;

    private SearchResultsViewModel mViewModel;
    /**
     * True from a search submission until updateUI receives a batch; while true, load-more and
     * scroll loading are skipped.
     */
    private boolean isRequesting = false;
    private boolean hasMorePosts = false;
    private Unbinder mUnbinder;
    /**
     * Owned by this fragment and passed by reference to the adapter; null entries are progress-bar
     * placeholders, not blogs.
     */
    private List<BlogElement> mSearchResults;
    /**
     * Set by the close button so that batches still arriving from an earlier search are ignored;
     * reset to false when a new search starts.
     */
    private boolean mInterrupted = false;
    /**
     * Reset to 0 for each search and advanced by BLOGS_PAGE_SIZE for each non-empty batch.
     */
    private int mBlogOffset;

    private final AccountManager mAccountManager = TumblrFavoritesApplication.getInstance().getAccountManager();

    public BlogSearchFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blog_search, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Injection must run before configureViewModel so the factory exists; onActivityCreated
        // runs after onViewCreated, so the list and adapter that updateUI writes to are already
        // built.
        configureDagger();
        configureViewModel();
    }

    private void configureDagger() {
        AndroidSupportInjection.inject(this);
    }

    private void configureViewModel() {
        mViewModel = ViewModelProviders.of(this, mViewModelFactory)
                .get(SearchResultsViewModel.class);
        // The fragment is the lifecycle owner, so delivery follows its lifecycle; onDestroyView
        // also removes the observer explicitly.
        mViewModel.getBlogs().observe(this, blogs -> updateUI(blogs));
    }

    /**
     * While not interrupted, clears the request flag and any placeholder rows, then appends blogs
     * whose postCount is null or positive, so a blog with postCount 0 is skipped; an empty batch
     * leaves the offset unchanged but still refreshes the adapter.
     */
    private void updateUI(List<BlogElement> blogElements) {
        Log.d(LOGTAG, "Search results were updated. Received " + blogElements.size() + " blogs");

        // When interrupted the whole batch is dropped, the request flag stays as it was and the
        // adapter is not refreshed.
        if (!mInterrupted) {
            isRequesting = false;
            removeProgressBar();

            if (blogElements.size() > 0) {
                // Two non-empty batches move the offset 0 → 4 → 8, however many blogs each batch
                // held.
                mBlogOffset += BLOGS_PAGE_SIZE;

                for (BlogElement blogElement : blogElements) {
                    if (blogElement.postCount != null) {
                        // if the number of posts is greater than zero, then show in search results
                        if (blogElement.postCount > 0) {
                            mSearchResults.add(blogElement);
                        }
                    } else {
                        mSearchResults.add(blogElement);
                    }
                }
            }
            mResultsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding has to come first because initSearchView and the RecyclerView setup below use
        // the bound views.
        mUnbinder = ButterKnife.bind(this, view);
        initSearchView(view);

        mSearchResults = new ArrayList<>();
        mResultsAdapter = new SearchResultAdapter(getContext(), mSearchResults);
        mResultsAdapter.setOnLoadMoreListener(new PostsListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Skips while a request is in flight, before the list or adapter exists, or after
                // the search was closed.
                if (isRequesting || mSearchResults == null
                        || mResultsAdapter == null | mInterrupted) {
                    return;
                }
                // Runs the change later on the UI thread, outside the current callback: appends a
                // null placeholder that the adapter shows as a progress row, then calls setLoaded
                // on the adapter.
                mSearchResultView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Add progress bar
                        mSearchResults.add(null);
                        mResultsAdapter.notifyDataSetChanged();
                        mResultsAdapter.notifyDataSetChanged();
                        mResultsAdapter.setLoaded();
                    }
                });
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mSearchResultView.setLayoutManager(linearLayoutManager);
        mSearchResultView.setItemAnimator(new DefaultItemAnimator());
        mSearchResultView.setAdapter(mResultsAdapter);
        mSearchResultView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!isRequesting && hasMorePosts) {
                    int visibleItemCount = linearLayoutManager.getChildCount();
                    int totalItemCount = linearLayoutManager.getItemCount();
                    int lastVisibleItemPosition = linearLayoutManager.
                            findLastVisibleItemPosition();

                    // With 20 items and last visible index 16, 20 <= 16 + 4 holds and load-more
                    // fires; at index 15 it does not.
                    if ((totalItemCount <= (lastVisibleItemPosition + BLOGS_PAGE_SIZE))) {
                        if (mResultsAdapter != null) {
                            mResultsAdapter.onLoadMore();
                        }
                    }
                } else if (isRequesting) {
                    Log.d(LOGTAG, "Requesting more photos");
                }
            }
        });
    }


    public void onResume() {
        super.onResume();
        // Drops focus from the search view and hides the soft keyboard each time the screen
        // resumes.
        mSearchView.clearFocus();
        hideKeyboard();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing observers and clearing view-model data means a recreated view starts without
        // old results.
        mViewModel.getBlogs().removeObservers(this);
        mViewModel.clearData();

        // After this the bound views are null, so nothing may touch mSearchView or
        // mSearchResultView until the view is rebound.
        mUnbinder.unbind();
    }

    private void initSearchView(View v) {
        mSearchView.setQueryHint(getString(R.string.search_enter_keyword));
        // Shows the search field expanded rather than as an icon, then removes focus from it.
        mSearchView.setIconified(false);
        mSearchView.clearFocus();
        // Both callbacks return false and start no search; searches are started by the search
        // click listener and the editor-action listener below.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        mSearchView.setOnSearchClickListener(view -> onSearchClick());

        EditText editText = mSearchView.findViewById(R.id.search_src_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionID, KeyEvent event) {
                // Starts a search on the keyboard's search action or on an Enter key-down event;
                // event can be null, so it is checked before use.
                if (actionID == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && (KeyEvent.KEYCODE_ENTER == event.getKeyCode()) &&
                                (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    onSearchClick();
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Handle the close button on the search view
        View closeBtn = mSearchView.findViewById(R.id.search_close_btn);
        // Marks the search interrupted before clearing results, so a batch still in flight is
        // discarded by updateUI rather than appended.
        closeBtn.setOnClickListener(view -> {
            mInterrupted = true;
            mSearchResults.clear();
            mResultsAdapter.notifyDataSetChanged();

            mSearchView.clearFocus();

            mSearchView.onCloseClicked();
        });
    }

    /**
     * Clears old placeholders, the interrupted flag and view-model data before reading the query.
     * Input "  cats  dogs " is trimmed and split on whitespace runs into ["cats", "dogs"], which
     * become the tags of SearchParameters along with 0 and 20; blank input stops after the reset
     * steps.
     */
    private void onSearchClick() {
        FirebaseAnalyticsControl.getInstance().logUIAction("execute_search");

        removeProgressBar();
        mInterrupted = false;
        mViewModel.clearData();
        hideKeyboard();

        String userParams = mSearchView.getQuery().toString();
        if (userParams != null && userParams.trim().length() > 0) {
            String[] params = userParams.trim().split("\\s+");
            if (params.length > 0) {

                // Copied into an ArrayList because Arrays.asList returns a fixed-size list.
                List<String> tags = new ArrayList<>(Arrays.asList(params));
                SearchParameters searchParameters = new SearchParameters(
                        tags, 0, 20);

                mBlogOffset = 0;
                hasMorePosts = false;
                mSearchResults.clear();
                mResultsAdapter.notifyDataSetChanged();

                // Add progress bar
                mSearchResults.add(null);
                // The null row appended just before makes the adapter show a progress bar until
                // updateUI removes it.
                mResultsAdapter.notifyDataSetChanged();
                // Set before doSearch, so updateUI, whenever it runs, is what clears it.
                isRequesting = true;
                mViewModel.doSearch(searchParameters);
            }
        }
    }

    /**
     * Removes every null placeholder in place; stepping i back after a removal keeps neighbouring
     * nulls from being skipped, e.g. [a, null, null] removes index 1, rechecks index 1 and removes
     * the second null.
     */
    private void removeProgressBar() {
        for (int i = 0; i < mSearchResults.size(); i++) {
            if (mSearchResults.get(i) == null) {
                mSearchResults.remove(i);
                i--;
            }
        }
    }

    public void hideKeyboard() {
        // Looks up the search view's inner text field by id; if it is absent nothing happens.
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);

        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }
}
