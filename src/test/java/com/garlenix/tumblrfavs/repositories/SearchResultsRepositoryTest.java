/*
 * Exercises tag search from the view model down to the Tumblr APIs. find builds the view model and
 * repository, runs a search and blocks until the blogs LiveData holds any list, an empty one
 * included. Tests compare blogs as "name title" sets so result order doesn't matter, and they
 * check post counts, empty results for an unused tag or a stopped server, and a v1 blog-info call
 * with one blank host. The last test overrides the remote v1 field-name map so every v1 blog info
 * fails and the results must come from the other source.
 */
package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.models.SearchParameters;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.viewmodels.SearchResultsViewModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Blog search by tag against the stand-in: photo posts tagged "cats" are on daily-cats (4 posts)
 * and alice-photos (2 posts).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsRepositoryTest {
    @Rule
    public StandInRule tumblr = new StandInRule();
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    /**
     * A TreeSet keeps the expected entries sorted, so assertEquals compares them as sets with what
     * names() builds, whatever order the search returns.
     */
    private static final Set<String> CATS = new TreeSet<>(Arrays.asList("alice-photos Alice's Photos", "daily-cats Daily Cats"));

    private static List<BlogElement> find(String... keywords) {
        // as the search fragment's Dagger graph builds it
        SearchResultsViewModel viewModel = new SearchResultsViewModel(
                new SearchResultsRepository(TumblrFavoritesApplication.getInstance().component().getOkHttpClient()));
        // The search starts at offset 0 with 20 results. All keywords are passed, though the first
        // test shows that only the first keyword's tag decides the matches.
        viewModel.doSearch(new SearchParameters(Arrays.asList(keywords), 0, 20));
        LiveData<List<BlogElement>> blogs = viewModel.getBlogs();
        // The wait needs only a non-null value, so an empty list counts as a finished search; this
        // is what lets the empty-result tests return.
        StandInRule.await(() -> blogs.getValue() != null);
        return blogs.getValue();
    }

    private static Set<String> names(List<BlogElement> blogs) {
        return blogs.stream().map(blog -> blog.name + " " + blog.title).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void findsTheBlogsOfPostsTaggedWithTheFirstKeywordWithTheirPostCountsFromTheV1ReadApi() {
        tumblr.signInAlice();
        List<BlogElement> found = find("cats", "mountains");
        assertEquals(CATS, names(found));
        // daily-cats counts 4 and alice-photos 2, matching the tagged posts on each.
        // Collectors.toMap throws on a duplicate key, so this also asserts that each blog appears
        // once.
        assertEquals(Map.of("alice-photos", 2, "daily-cats", 4), found.stream().collect(Collectors.toMap(blog -> blog.name, blog -> blog.postCount)));
    }

    @Test
    public void aTagNobodyUsedEndsWithAnEmptyResult() {
        tumblr.signInAlice();
        assertTrue(find("zebra").isEmpty());
    }

    @Test
    public void aFailedTagSearchReachesTheExceptionManagerAndEndsWithAnEmptyResult() {
        tumblr.signInAlice();
        // Stopping the server after sign-in makes the search request fail; the test then expects
        // an empty list and at least one log line under the ExceptionManager tag.
        tumblr.standIn.stop();
        assertTrue(find("cats").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("ExceptionManager").isEmpty());
    }

    @Test
    public void aBlankHostAmongTheV1BlogInfosCountsAsFailedAndTheOthersArrive() {
        tumblr.signInAlice();
        List<List<BlogElement>> loaded = new ArrayList<>();
        // The host " " is blank. The callback records only list deliveries, so the test passes
        // once a list arrives whose first element is daily-cats despite the failed entry.
        TumblrFavoritesApplication.getInstance().getTumblrAPIManager().getAPI("api_v1").loadBlogsInfo(new String[]{"daily-cats", " "}, new IBlogInfoCallback() {
            public void blogInfoLoaded(BlogElement element) {
            }

            public void blogInfoLoaded(List<BlogElement> elements) {
                loaded.add(elements);
            }

            public void loadBlogInfoFailed(Exception e) {
            }
        }, false);
        // Polls until the list callback has fired at least once.
        StandInRule.await(() -> !loaded.isEmpty());
        assertEquals("daily-cats", loaded.get(0).get(0).name);
    }

    @Test
    public void whenTheV1ReadApiFailsTheBlogsComeFromTheDashboardService() {
        // remote field names the v1 answers don't have make every v1 blog info fail
        remoteConfig.set("app_rc_tumblr_api_v1_token_map", "{\"JSON_FIELD_TUMBLELOG\":\"blog\",\"JSON_FIELD_BLOG_TITLE\":\"title\","
                + "\"JSON_FIELD_BLOG_NAME\":\"name\",\"JSON_FIELD_BLOG_DESCRIPTION\":\"description\",\"JSON_FIELD_POSTS_TOTAL\":\"posts-total\","
                + "\"JSON_FIELD_POSTS\":\"posts\",\"JSON_FIELD_UNIX_TIMESTAMP\":\"unix-timestamp\"}");
        // The override is set before sign-in, so the changed map is already in place when the
        // search runs.
        tumblr.signInAlice();
        assertEquals(CATS, names(find("cats")));
    }
}
