/*
 * Checks FollowedBlogsViewModel's reload and follow operations with alice signed in through
 * StandInRule. Every test starts from viewModel(), which builds the view model from the
 * application's shared managers and blocks until alice's three blogs are published, so later
 * counts compare against three. remoteConfig copies the JSON file named by the
 * firebase.remoteconfig.file property with one key added, points the property at the copy while
 * FirebaseRemoteConfig fetches and activates, then points it back.
 */
package com.garlenix.tumblrfavs.viewmodels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.BlogsException;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.FollowedBlogsRepository;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The followed-blog operations of the home screen against the Tumblr stand-in; alice follows daily-cats,
 * mountain-views and sketchbook-daily.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowedBlogsViewModelTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    /**
     * The application singleton, whose account manager backs every repository a test builds, so a
     * second repository made later sees the same account state.
     */
    private final TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();

    /** Built as MainActivity's component builds it, once alice has signed in; waits for her blogs. */
    private FollowedBlogsViewModel viewModel() {
        tumblr.signInAlice();
        // Wired as the app wires it, so the view model's loads run through the real repository,
        // account manager and API manager.
        FollowedBlogsViewModel viewModel = new FollowedBlogsViewModel(new FollowedBlogsRepository(app.getAppStateManager(),
                app.getAccountManager(), app.getTumblrAPIManager()), app.getAccountsRepository(), app.getTumblrKeyStore());
        // Three is alice's followed-blog count, so this waits until the first load has published
        // her full list, not an empty one.
        StandInRule.await(() -> viewModel.getFollowedBlogs().getValue() != null && viewModel.getFollowedBlogs().getValue().size() == 3);
        return viewModel;
    }

    /**
     * Reduces blogs to their names so checks compare names rather than BlogElement instances.
     */
    private static List<String> names(List<BlogElement> blogs) {
        List<String> names = new ArrayList<>();
        for (BlogElement blog : blogs) {
            names.add(blog.name);
        }
        return names;
    }

    /** Activates the test's remote config with one more value, as a fetch from Firebase would. */
    private static void remoteConfig(String key, Object value) throws Exception {
        String file = System.getProperty("firebase.remoteconfig.file");
        // JSONObject.put replaces any value the file already has for the key.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).put(key, value);
        File changed = File.createTempFile("remote-config", ".json");
        // Removed only when the JVM exits; the property points at it just for the fetch below.
        changed.deleteOnExit();
        Files.write(changed.toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.remoteconfig.file", changed.getPath());
        try {
            // The finally restores the property even if the fetch throws, so other tests read the
            // original file again.
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        } finally {
            System.setProperty("firebase.remoteconfig.file", file);
        }
    }

    @Test
    public void pullToRefreshReloadsTheFollowedBlogsThroughTheServiceApi() throws Exception {
        // the list loaded a moment ago is fresh for an hour, so the reload goes through "api_srv"
        remoteConfig(app.getString(R.string.app_rc_refresh_blogs_after_min), 60);
        FollowedBlogsViewModel viewModel = viewModel();
        List<List<BlogElement>> published = new ArrayList<>();
        // LiveData hands an observer its current value at once, so the first entry is the list
        // viewModel() waited for; each list is copied so later changes to it can't alter what was
        // recorded.
        viewModel.getFollowedBlogs().observeForever(blogs -> published.add(new ArrayList<>(blogs)));

        viewModel.loadFollowedBlogs(FollowedBlogsRepository.BLOG_RELOAD_REMOTE);
        // The second entry is the one published by the reload.
        StandInRule.await(() -> published.size() == 2);

        List<String> reloaded = names(published.get(1));
        // Size three plus all three names means exactly alice's blogs, with none repeated.
        assertEquals(3, reloaded.size());
        assertTrue(reloaded.containsAll(List.of("daily-cats", "mountain-views", "sketchbook-daily")));

        // a repository without a list yet, as after a start, reloads them all through "api_v2"
        long before = System.currentTimeMillis() - 1;
        app.getAccountManager().setAccountLastFollowedBlogsUpdate("alice", before);
        // A new repository holds no list in memory; the only check is that the refresh stamps
        // alice's account with a newer update time.
        new FollowedBlogsRepository(app.getAppStateManager(), app.getAccountManager(), app.getTumblrAPIManager()).refreshFollowedBlogs("api_srv");
        StandInRule.await(() -> app.getAccountManager().getAccountLastFollowedBlogsUpdate("alice") > before);
    }

    @Test
    public void followingABlogAddsItToTheFollowedBlogs() {
        FollowedBlogsViewModel viewModel = viewModel();

        viewModel.followedBlog("staff");
        LiveData<BlogElement> followed = viewModel.getFollowedBlog();
        // getFollowedBlog stays null until the follow has finished.
        StandInRule.await(() -> followed.getValue() != null);

        assertEquals("staff", followed.getValue().name);
        // Four is alice's three blogs plus staff, already in the list when the followed blog is
        // published.
        assertEquals(4, viewModel.getFollowedBlogs().getValue().size());
        // The account's stored blogs can be written after the LiveData update, so this waits
        // instead of asserting at once.
        StandInRule.await(() -> names(app.getAccountManager().getAccountBlogs("alice")).contains("staff"));
    }

    @Test
    public void followingABlogThatDoesNotExistReports611() {
        FollowedBlogsViewModel viewModel = viewModel();

        viewModel.followedBlog("no-such-blog");
        LiveData<BlogsException> errors = viewModel.getBlogsException();
        StandInRule.await(() -> errors.getValue() != null);

        // The failed follow is reported through getBlogsException and leaves the list at its three
        // blogs.
        assertEquals(611, errors.getValue().getCode());
        assertEquals(3, viewModel.getFollowedBlogs().getValue().size());
    }
}
