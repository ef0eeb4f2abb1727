/*
 * Starts MainActivity with values set through RemoteConfigRule and checks the forced and optional
 * update prompts, terms consent, the rating request on exit, drawer navigation and the Back-twice
 * exit. Several tests call start twice because the prompt under test appears on the next start.
 * The helper snackbar advances the looper and then searches the view tree with shows. alertTitled
 * picks a showing framework alert by its title.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.garlenix.tumblrfavs.BuildConfig;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.google.android.material.navigation.NavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The followed-blogs screen's flows that remote config, the drawer and Back drive.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFlowsTest {
    /**
     * Provides sign-in for the consent test; the other tests run against it without signing in.
     */
    @Rule
    public StandInRule tumblr = new StandInRule();
    /**
     * Sets remote-config values before start, so each test controls the flags the activity reads.
     */
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles so that dialogs and snackbars posted during setup exist before the caller looks
        // for them.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a snackbar with the text shows, once an earlier snackbar had time to leave. */
    private static boolean snackbar(MainActivity activity, String text) {
        // Advances 600 ms of looper time first, giving an earlier snackbar time to leave before
        // the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth first. A TextView with the exact text counts only when isShown is true,
     * meaning it is attached and every ancestor is visible; a hidden match just returns false, so
     * its siblings are still searched.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AlertDialog alertTitled(String title) {
        // Only framework AlertDialogs that are still showing are compared, so dismissed dialogs
        // with the same title are ignored.
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        // Throwing AssertionError fails the calling test with the missing title.
        throw new AssertionError("no dialog " + title);
    }

    @Test
    public void aForcedUpdateBlocksTheNextStartUntilThePlayStoreOpens() {
        // Setting the forced version one above this build's code makes the build count as
        // outdated; the first start only prepares the state for the next start.
        remoteConfig.set("app_rc_forced_update_version_code", String.valueOf(BuildConfig.VERSION_CODE + 1));
        start();

        MainActivity next = start();
        alertTitled(next.getString(R.string.app_update_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting the update opens the store page and finishes the activity, so the app can't be
        // used until then.
        assertEquals("market://details?id=com.garlenix.tumblrfavs", shadowOf(next).getNextStartedActivity().getDataString());
        assertTrue(next.isFinishing());
    }

    @Test
    public void aNewerVersionIsAnnouncedOnTheNextStart() {
        remoteConfig.set("app_rc_latest_version_code", String.valueOf(BuildConfig.VERSION_CODE + 1));
        start();

        MainActivity next = start();
        // The optional update is only announced in a snackbar, and the activity keeps running.
        assertTrue(snackbar(next, next.getString(R.string.app_status_new_version)));
        assertFalse(next.isFinishing());
    }

    /** The consent dialog the signed-in account's arrival shows. */
    private static androidx.appcompat.app.AlertDialog consentDialog() {
        // The consent dialog is AppCompat's AlertDialog, which ShadowAlertDialog doesn't track, so
        // the test polls ShadowDialog until one is showing.
        StandInRule.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theConsentDialogShowsOnceLinksToTheTermsAndClosesTheAppUntilAccepted() {
        remoteConfig.set("app_rc_show_tos_consent_new", true);
        tumblr.signInAlice();
        MainActivity declined = start();
        // Declining finishes the activity; the next start shows the dialog again because the terms
        // were never accepted.
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(declined.isFinishing());

        MainActivity activity = start();
        androidx.appcompat.app.AlertDialog consent = consentDialog();
        consent.findViewById(R.id.privacy_link).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Both links open WebViewActivity, with the target address passed in the same extra key.
        assertEquals(activity.getString(R.string.app_privacy_link), privacy.getStringExtra("com.garlenix.tumblrfavsurl"));
        consent.findViewById(R.id.tos_link).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.app_tos_link), terms.getStringExtra("com.garlenix.tumblrfavsurl"));

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(TumblrFavoritesApplication.getInstance().getAppStateManager().getAcceptedTerms());
        assertFalse(activity.isFinishing());
        // After acceptance, no dialog of any kind is left showing.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void exitingOnEveryFifthSessionAsksForARatingThenOpensThePlayStore() {
        remoteConfig.set("app_rc_rating_show_dialog", true);
        // With the counter at 4, the start that follows is the fifth session the test name refers
        // to.
        TumblrFavoritesApplication.getInstance().getAppStateManager().setSessionCounter(4);
        MainActivity activity = start();

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_exit, 0);
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        // The rating bar starts at five stars, and its positive button both records the rating and
        // opens the store.
        assertEquals(5.0f, rating.getRatingBarView().getRating(), 0);
        rating.getPositiveButtonTextView().performClick();

        assertEquals(1, TumblrFavoritesApplication.getInstance().getAppStateManager().getRatingStatus());
        assertEquals("market://details?id=com.garlenix.tumblrfavs", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        // Rated once, never asked again: the tenth session exits at once.
        TumblrFavoritesApplication.getInstance().getAppStateManager().setSessionCounter(9);
        MainActivity tenth = start();
        ((NavigationView) tenth.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // A single RatingDialog across both sessions shows that, once rated, the tenth session
        // exits without asking again.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RatingDialog).count());
        assertTrue(tenth.isFinishing());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = start();
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The two arrays pair by index; likes and downloads both open GalleryActivity and differ
        // only in their boolean extras.
        int[] items = {R.id.nav_search, R.id.nav_likes, R.id.nav_downloads, R.id.nav_accounts, R.id.nav_purchase, R.id.nav_settings};
        Class<?>[] screens = {BlogSearchActivity.class, GalleryActivity.class, GalleryActivity.class, AccountsActivity.class,
                ShoppingCartActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            drawer.performIdentifierAction(items[i], 0);
            // getNextStartedActivity pops the intent, so each pass sees only the intent its own
            // item started.
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (items[i] == R.id.nav_likes) {
                assertTrue(opened.getBooleanExtra("com.garlenix.tumblrfavsblogLikes", false));
            } else if (items[i] == R.id.nav_downloads) {
                assertTrue(opened.getBooleanExtra("com.garlenix.tumblrfavsmediaDownloads", false));
            }
        }
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        MainActivity activity = start();

        activity.onBackPressed();
        assertTrue(snackbar(activity, activity.getString(R.string.action_doubleclick_to_exit)));
        // The first press was 600 ms back inside snackbar, so this second press comes about 2100
        // ms after it, outside the two-second window; it doesn't exit and starts a new window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This third press comes at once within the new window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
