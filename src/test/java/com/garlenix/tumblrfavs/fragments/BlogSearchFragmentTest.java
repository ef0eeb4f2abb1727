/*
 * Types "cats" into BlogSearchActivity's search field as alice and submits it with the search IME
 * action. One test checks the two blogs listed and the GalleryActivity Intent that a tap on a
 * result starts. The other closes the search right after submitting and shows that results still
 * arriving reach the fragment's SearchResultsViewModel but not the RecyclerView. The fields
 * activity and results are set by searchCats, which each test must call first.
 */
package com.garlenix.tumblrfavs.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.activities.BlogSearchActivity;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The blog search screen against the stand-in: photo posts tagged "cats" are on daily-cats and
 * alice-photos.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogSearchFragmentTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    private BlogSearchActivity activity;
    private RecyclerView results;

    private void searchCats() {
        tumblr.signInAlice();
        activity = Robolectric.buildActivity(BlogSearchActivity.class, new Intent()).setup().get();
        results = activity.findViewById(R.id.search_results);
        EditText query = activity.findViewById(R.id.search_src_text);
        query.setText("cats");
        // onEditorAction with IME_ACTION_SEARCH submits the query as the keyboard's search key
        // would.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private String nameAt(int position) {
        return ((TextView) results.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.search_blog_name)).getText().toString();
    }

    @Test
    public void aKeywordListsTheBlogsAndATapOpensTheBlogsGallery() {
        searchCats();
        // Besides the count, the second holder must exist and be a result card, because nameAt
        // reads the blog name view that only search result cards hold.
        StandInRule.await(() -> results.getAdapter().getItemCount() == 2 && results.findViewHolderForAdapterPosition(1) != null
                && results.getAdapter().getItemViewType(1) == R.layout.searchresult_card);
        // The order of results is not fixed, so the names go through a TreeSet, which sorts them
        // before comparing.
        Set<String> names = new TreeSet<>(Arrays.asList(nameAt(0), nameAt(1)));
        assertEquals("[alice-photos, daily-cats]", names.toString());

        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The first card's name is read again for the check, whichever blog sorts first in the
        // adapter.
        assertEquals(nameAt(0), gallery.getStringExtra("com.garlenix.tumblrfavsblogName"));
        // The source extra names the search screen as the gallery's origin.
        assertEquals("com.garlenix.tumblrfavsblogSourceSearch", gallery.getStringExtra("com.garlenix.tumblrfavsblogFrom"));
    }

    @Test
    public void closingTheSearchDropsResultsStillOnTheirWay() {
        searchCats();
        // The search is closed straight after submitting, while its results are still on their
        // way.
        activity.findViewById(R.id.search_close_btn).performClick();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.blog_search_fragment);
        // ViewModelProvider on the same fragment returns its existing SearchResultsViewModel, so
        // this is the LiveData the search fills.
        LiveData<List<BlogElement>> blogs = new ViewModelProvider(fragment).get(SearchResultsViewModel.class).getBlogs();
        StandInRule.await(() -> blogs.getValue().size() == 2);
        // The view model received both blogs, yet the list shows none: closing kept the results
        // from reaching the adapter.
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
