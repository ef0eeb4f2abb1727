/*
 * Drives MainActivity under Robolectric against the server that StandInRule runs, covering
 * sign-in, following a blog, a failed reload, the new-content mark, switching accounts and
 * recovery once every key is rate limited. Most tests start from followedBlogsOfAlice, which signs
 * in through the rule and waits for three cards. The helpers card, openCard, follow and
 * awaitSnackbar then act on the live list and dialog. Work finishes off the main thread, so checks
 * poll through StandInRule.await instead of reading state right after a click. To visit another
 * screen, a test pauses and stops the main controller, builds the other activity from the captured
 * intent, then restarts, hands the result over with receiveResult and resumes.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.TestException;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.google.android.material.navigation.NavigationView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's account and follow flows against the Tumblr stand-in, whose sign-in page is
 * approved by alice (she follows daily-cats, mountain-views and sketchbook-daily).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountTest {
    /**
     * JUnit builds a fresh test instance per test, so each test gets its own rule; tumblr.standIn
     * is the server that some tests stop.
     */
    @Rule
    public StandInRule tumblr = new StandInRule();

    @Test
    public void okOnTheSignInAlertSignsInAndShowsTheFollowedBlogs() throws IOException {
        // Builds the activity only once the key store holds a consumer key, so the sign-in this
        // test triggers has a key in place.
        StandInRule.await(() -> TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey() != null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup, so the sign-in alert exists
        // before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();

        // The alert's positive button starts sign-in, and approveSignIn completes it through the
        // activity's web view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInRule.approveSignIn(activity.findViewById(R.id.webview));
        RecyclerView blogs = activity.findViewById(R.id.blogList);
        // Three is the number of blogs the class comment gives for this account.
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 3);

        // Checking the current account name proves the sign-in was stored, not only that the list
        // filled.
        assertEquals("alice", TumblrFavoritesApplication.getInstance().getAccountManager().getCurrentAccountName());
    }

    /** The home screen of alice once her three followed blogs show. */
    public static ActivityController<MainActivity> followedBlogsOfAlice(StandInRule tumblr) {
        // Signs in before the activity is built, then returns the controller rather than the
        // activity so that callers can drive pause, stop, restart and resume themselves.
        tumblr.signInAlice();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView blogs = main.get().findViewById(R.id.blogList);
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 3);
        return main;
    }

    /** The card of the blog in the home screen's list. */
    static View card(MainActivity activity, String name) {
        // Only attached children are searched, so a card that is not laid out is not found and the
        // method returns null.
        RecyclerView blogs = activity.findViewById(R.id.blogList);
        for (int i = 0; i < blogs.getChildCount(); i++) {
            TextView label = blogs.getChildAt(i).findViewById(R.id.search_blog_name);
            // Labels show the full host, so for example "daily-cats" matches the label
            // "daily-cats.tumblr.com".
            if (label.getText().toString().equals(name + ".tumblr.com")) {
                return blogs.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the blog's card and returns the gallery it opens for result. */
    public static ShadowActivity.IntentForResult openCard(MainActivity activity, String name) {
        // If card returns null here, this call throws NullPointerException rather than failing an
        // assertion.
        card(activity, name).findViewById(R.id.blogLayout).performClick();
        // Pops the intent recorded by the click, so callers can replay it into a GalleryActivity
        // and later pass it back with the result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void follow(MainActivity activity, String name) {
        activity.findViewById(R.id.fabAddBlog).performClick();
        // The add button commits a dialog fragment through the main looper, so the looper must
        // idle before the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) dialog.getView().findViewById(R.id.blognameField)).setText(name);
        // Confirming only starts the follow; the list change and the snackbar arrive later, which
        // is why callers await them.
        dialog.getView().findViewById(R.id.full_screen_dialog_confirm).performClick();
    }

    private static void awaitSnackbar(MainActivity activity, int text, Object... args) {
        // Formats the resource with the args the way the activity would, then polls until a shown
        // TextView holds exactly that text.
        StandInRule.await(() -> MainActivityFlowsTest.shows(activity.getWindow().getDecorView(), activity.getString(text, args)));
    }

    @Test
    public void theAddBlogButtonFollowsTheBlogEnteredInTheDialog() {
        MainActivity activity = followedBlogsOfAlice(tumblr).get();
        RecyclerView blogs = activity.findViewById(R.id.blogList);

        follow(activity, "staff");
        // The count rising from 3 to 4 shows the new blog reached the adapter.
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 4);
        awaitSnackbar(activity, R.string.alert_blog_followed, "staff");

        List<String> stored = new ArrayList<>();
        // Polls the stored blogs as well, clearing the list on each pass so names from an earlier
        // pass don't count.
        StandInRule.await(() -> {
            stored.clear();
            for (BlogElement blog : TumblrFavoritesApplication.getInstance().getAccountManager().getAccountBlogs("alice")) {
                stored.add(blog.name);
            }
            return stored.contains("staff");
        });
    }

    @Test
    public void followingABlogTumblrDoesNotKnowSaysSo() throws ReflectiveOperationException {
        // Clears snackbars left by earlier tests so that a stale one can't satisfy the await
        // below.
        GalleryActivityTest.forgetEarlierTestsSnackbars();
        MainActivity activity = followedBlogsOfAlice(tumblr).get();

        follow(activity, "no-such-blog");

        awaitSnackbar(activity, R.string.blog_doesnot_exist, "no-such-blog");
    }

    @Test
    public void aFailedReloadOfTheBlogsSaysSoAndStopsTheSpinner() throws ReflectiveOperationException {
        GalleryActivityTest.forgetEarlierTestsSnackbars();
        MainActivity activity = followedBlogsOfAlice(tumblr).get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // Stopping the server makes the next load fail; the refresh is then fired by calling the
        // layout's listener, read by reflection from its "mListener" field, as a swipe would.
        tumblr.standIn.stop();

        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();

        awaitSnackbar(activity, R.string.alert_load_blogs_failed);
        // The spinner must be off once the failure is reported, or it would keep spinning.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aBlogsNewContentMarkClearsOnceItsGalleryWasSeen() {
        ActivityController<MainActivity> main = followedBlogsOfAlice(tumblr);
        // Before its gallery is seen, daily-cats carries the new-content mark.
        assertEquals(View.VISIBLE, card(main.get(), "daily-cats").findViewById(R.id.newContent).getVisibility());

        ShadowActivity.IntentForResult toGallery = openCard(main.get(), "daily-cats");
        main.pause().stop();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, toGallery.intent).setup().get();
        // Waits for the gallery to show five items, so the blog's content counts as seen.
        StandInRule.await(() -> GalleryActivityTest.grid(gallery).getAdapter().getItemCount() == 5);
        // Back sets the result that the main activity receives below.
        gallery.onBackPressed();
        main.restart();
        shadowOf(main.get()).receiveResult(toGallery.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        main.resume();

        StandInRule.await(() -> card(main.get(), "daily-cats").findViewById(R.id.newContent).getVisibility() == View.GONE);
        // mountain-views keeps its mark, which shows that only the opened blog is cleared.
        assertEquals(View.VISIBLE, card(main.get(), "mountain-views").findViewById(R.id.newContent).getVisibility());
    }

    @Test
    public void anAccountChosenOnTheAccountsScreenHasItsBlogsShown() {
        // Both accounts are stored, the second one last; the three-card wait below matches the
        // account stored last.
        tumblr.signInAndStore("bob", "bobAccessToken01", "bobTokenSecret01");
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView blogs = main.get().findViewById(R.id.blogList);
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 3);

        NavigationView drawer = main.get().findViewById(R.id.nav_view);
        main.get().onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_accounts));
        ShadowActivity.IntentForResult toAccounts = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        AccountsActivity accounts = Robolectric.buildActivity(AccountsActivity.class, toAccounts.intent).setup().get();
        // Account cards load asynchronously, so the test waits for bob's card before clicking it.
        StandInRule.await(() -> AccountsActivityTest.card(accounts, "bob") != null);
        AccountsActivityTest.card(accounts, "bob").performClick();
        accounts.onBackPressed();
        main.restart();
        shadowOf(main.get()).receiveResult(toAccounts.intent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        main.resume();
        // Two cards are bob's followed blogs, which shows the list reloaded for the chosen
        // account.
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 2);

        assertEquals("bob", TumblrFavoritesApplication.getInstance().getAccountManager().getCurrentAccountName());
    }

    @Test
    public void rateLimitedKeysComeBackAndTheBlogsLoad() throws IOException {
        TumblrKeyStore keyStore = TumblrFavoritesApplication.getInstance().getTumblrKeyStore();
        // The server is stopped first, so nothing answers while the keys are being limited.
        tumblr.standIn.stop();
        // alice authorizes each key of the pool before Tumblr answers 429 for it
        do {
            tumblr.signInAlice();
            // The loop counts on each 429 report through the exception manager taking one key out
            // of use, so it ends once getConsumerKey returns null.
            TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(new TestException(429), "test");
        } while (keyStore.getConsumerKey() != null);
        // The home screen starts while every key is limited.
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView blogs = main.get().findViewById(R.id.blogList);
        // With every key limited, setup loads no blogs.
        assertEquals(0, blogs.getAdapter().getItemCount());

        // Tumblr answers again by the periodic check's next run, 5 minutes on.
        tumblr.before();
        // before() brings the server back, and idling five minutes of looper time lets the
        // periodic check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        StandInRule.await(() -> keyStore.useAuthorizedKey(true) != null);
        // Backdating the last remote key fetch by 16 minutes makes it count as old on the next
        // resume, so the pause and resume below reload with a usable key.
        ReflectionHelpers.setField(keyStore, "mLastRemoteKeyFetch", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(16));
        main.pause().resume();

        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 3);
    }
}
