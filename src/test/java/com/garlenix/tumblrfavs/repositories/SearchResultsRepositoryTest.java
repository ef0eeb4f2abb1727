package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.models.SearchParameters;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Blog search by tag against the stand-in: photo posts tagged "cats" are on daily-cats and
 * alice-photos.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsRepositoryTest {
    @Rule
    public StandInRule tumblr = new StandInRule();
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    private static Set<String> search(String... keywords) {
        // as the search fragment's Dagger graph builds it
        SearchResultsViewModel viewModel = new SearchResultsViewModel(
                new SearchResultsRepository(TumblrFavoritesApplication.getInstance().component().getOkHttpClient()));
        viewModel.doSearch(new SearchParameters(Arrays.asList(keywords), 0, 20));
        LiveData<List<BlogElement>> blogs = viewModel.getBlogs();
        StandInRule.await(() -> blogs.getValue() != null);
        Set<String> names = new TreeSet<>();
        for (BlogElement blog : blogs.getValue()) {
            names.add(blog.name + " " + blog.title);
        }
        return names;
    }

    @Test
    public void findsTheBlogsOfPostsTaggedWithTheFirstKeyword() {
        tumblr.signInAlice();
        assertEquals(new TreeSet<>(Arrays.asList("alice-photos Alice's Photos", "daily-cats Daily Cats")), search("cats", "mountains"));
    }

    @Test
    public void whenTheV1ReadApiFailsTheBlogsComeFromTheDashboardService() {
        // remote field names the v1 answers don't have make every v1 blog info fail
        remoteConfig.set("app_rc_tumblr_api_v1_token_map", "{\"JSON_FIELD_TUMBLELOG\":\"blog\",\"JSON_FIELD_BLOG_TITLE\":\"title\","
                + "\"JSON_FIELD_BLOG_NAME\":\"name\",\"JSON_FIELD_BLOG_DESCRIPTION\":\"description\",\"JSON_FIELD_POSTS_TOTAL\":\"posts-total\","
                + "\"JSON_FIELD_POSTS\":\"posts\",\"JSON_FIELD_UNIX_TIMESTAMP\":\"unix-timestamp\"}");
        tumblr.signInAlice();
        assertEquals(new TreeSet<>(Arrays.asList("alice-photos Alice's Photos", "daily-cats Daily Cats")), search("cats"));
    }
}
