package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import tumblr.TumblrStandIn;

/**
 * The followed-blogs job against the Tumblr stand-in (stubs/tumblr), reached through surefire's
 * proxy settings; alice of its data file follows daily-cats, mountain-views and sketchbook-daily.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedBlogsRepositoryTest {
    private TumblrStandIn standIn;

    @Before
    public void signInAlice() throws Exception {
        standIn = TumblrStandIn.start(Integer.getInteger("https.proxyPort"), Paths.get("stubs/tumblr/tumblr-data.json"));
        shadowOf(Looper.getMainLooper()).idle();
        TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
        TumblrKeyStore keyStore = app.getTumblrKeyStore();
        UserRequestCredentials credentials = new UserRequestCredentials();
        credentials.key = keyStore.getConsumerKey();
        credentials.secret = keyStore.getConsumerSecret();
        credentials.oauthToken = "aliceAccessToken01";
        credentials.oauthVerifier = "aliceTokenSecret01";
        AccountManager accounts = app.getAccountManager();
        accounts.addRequestCredentials("alice", Collections.singletonList(credentials));
        accounts.setCurrentAccountName("alice");
        app.getAppStateManager().setUserSignedIn(true);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    @Test
    public void loadsTheFollowedBlogsNewestFirst() throws Exception {
        TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
        FollowedBlogsRepository repository = new FollowedBlogsRepository(app.getAppStateManager(),
                app.getAccountManager(), app.getTumblrAPIManager());

        LiveData<List<BlogElement>> blogs = repository.getStoredFollowedBlogs("api_v2");
        long end = System.currentTimeMillis() + 20000;
        while ((blogs.getValue() == null || blogs.getValue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        List<BlogElement> loaded = blogs.getValue();
        assertEquals(3, loaded.size());
        assertEquals("daily-cats", loaded.get(0).name);
        assertEquals("Daily Cats", loaded.get(0).title);
        assertEquals("mountain-views", loaded.get(1).name);
        assertEquals("sketchbook-daily", loaded.get(2).name);
        assertTrue(loaded.get(0).avatarUrl.startsWith("https://api.tumblr.com/v2/blog/daily-cats.tumblr.com/avatar/"));
    }
}
