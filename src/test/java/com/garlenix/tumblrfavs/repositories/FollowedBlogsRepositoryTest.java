/*
 * Checks that FollowedBlogsRepository, built from the application's app-state, account and API
 * managers, returns the blogs the signed-in account follows in the expected order. The test signs
 * alice in first, then asks for the stored list under the "api_v2" API name and waits until the
 * LiveData holds a non-empty list before it asserts names, a title and the avatar address.
 */
package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The followed-blogs operations against the Tumblr stand-in; alice of its data file follows daily-cats,
 * mountain-views and sketchbook-daily.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedBlogsRepositoryTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    @Test
    public void loadsTheFollowedBlogsNewestFirst() {
        tumblr.signInAlice();
        TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
        FollowedBlogsRepository repository = new FollowedBlogsRepository(app.getAppStateManager(),
                app.getAccountManager(), app.getTumblrAPIManager());

        LiveData<List<BlogElement>> blogs = repository.getStoredFollowedBlogs("api_v2");
        // The condition needs a non-empty list, so an empty value posted along the way does not
        // end the wait and then fail the size check.
        StandInRule.await(() -> blogs.getValue() != null && !blogs.getValue().isEmpty());

        List<BlogElement> loaded = blogs.getValue();
        assertEquals(3, loaded.size());
        assertEquals("daily-cats", loaded.get(0).name);
        assertEquals("Daily Cats", loaded.get(0).title);
        assertEquals("mountain-views", loaded.get(1).name);
        assertEquals("sketchbook-daily", loaded.get(2).name);
        // Only the avatar prefix is checked, so any size or suffix the repository appends after
        // the blog host still passes.
        assertTrue(loaded.get(0).avatarUrl.startsWith("https://api.tumblr.com/v2/blog/daily-cats.tumblr.com/avatar/"));
    }
}
