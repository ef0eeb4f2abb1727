/*
 * Drives AccountsActivity through Robolectric with accounts written straight into AccountManager
 * by StandInRule, then checks the RecyclerView cards and the manager's state after clicks. card
 * searches only the attached children by the text of their name view, while cardCount asks the
 * adapter for all items. List updates, deletions and logouts finish on later looper turns, so the
 * tests wait with StandInRule.await before asserting.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/**
 * The accounts screen against the Tumblr stand-in: alice and bob are stored, alice is current.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    /**
     * The application's shared account facade; the tests read its current and stored accounts
     * after UI actions.
     */
    private final AccountManager manager = TumblrFavoritesApplication.getInstance().getAccountManager();

    private AccountsActivity openWithAliceAndBob() {
        // alice is signed in last, so signIn leaves her as the current account.
        tumblr.signInAndStore("bob", "bobAccessToken01", "bobTokenSecret01");
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        // Both cards must be bound before a test clicks them, and the list fills only after the
        // activity has read the accounts.
        StandInRule.await(() -> card(activity, "alice") != null && card(activity, "bob") != null);
        return activity;
    }

    /** The shown card of the account, or null. */
    static View card(AccountsActivity activity, String name) {
        RecyclerView cards = activity.findViewById(R.id.accounts);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.account_name)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    private static int cardCount(AccountsActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.accounts)).getAdapter().getItemCount();
    }

    @Test
    public void tappingACardMakesItsAccountCurrentAndBackReturnsIt() {
        AccountsActivity activity = openWithAliceAndBob();

        card(activity, "bob").performClick();
        // The click's effects are posted to the main looper; idle runs them before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("bob", manager.getCurrentAccountName());
        assertEquals(View.VISIBLE, card(activity, "bob").findViewById(R.id.is_current_account).getVisibility());
        assertEquals(View.INVISIBLE, card(activity, "alice").findViewById(R.id.is_current_account).getVisibility());
        // Leaving by back hands the changed account to the caller in the result intent, keyed by
        // the result_currentAccount string, with code 2000.
        activity.onBackPressed();
        assertEquals(2000, shadowOf(activity).getResultCode());
        assertEquals("bob", shadowOf(activity).getResultIntent().getStringExtra(activity.getString(R.string.result_currentAccount)));
    }

    @Test
    public void theDeleteButtonRemovesTheAccount() {
        AccountsActivity activity = openWithAliceAndBob();

        card(activity, "alice").findViewById(R.id.delete_account_btn).performClick();
        // Both the adapter count and the attached cards are awaited, so the data and the views
        // have both caught up.
        StandInRule.await(() -> cardCount(activity) == 1 && card(activity, "alice") == null);

        // Deleting the current account leaves the remaining one current.
        assertEquals("bob", manager.getCurrentAccountName());
        assertEquals(List.of("bob"), manager.getStoredAccounts());
    }

    @Test
    public void deletingAnotherAccountWhileOneIsAddedKeepsTheCurrentOne() {
        AccountsActivity activity = openWithAliceAndBob();
        // A session cookie on the Tumblr site stands for alice's web login; its removal later
        // shows the logout ran.
        CookieManager.getInstance().setCookie("https://www.tumblr.com/", "session=alice");

        activity.findViewById(R.id.fab_add_account).performClick();   // alice is logged out first
        // bob is deleted while the add flow is still logging alice out; the assertions check that
        // the two don't disturb each other.
        card(activity, "bob").findViewById(R.id.delete_account_btn).performClick();
        StandInRule.await(() -> CookieManager.getInstance().getCookie("https://www.tumblr.com/") == null);   // logged out
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("alice"), manager.getStoredAccounts());
        assertEquals(1, cardCount(activity));
    }

    @Test
    public void addingAnAccountLogsTheCurrentOneOutAndSignsTheNewOneIn() throws IOException {
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        // The server approves the next OAuth authorization as bob, which the test confirms when
        // bob becomes current.
        tumblr.standIn.setApprover("bob");
        AccountsActivity activity = Robolectric.buildActivity(AccountsActivity.class).setup().get();
        StandInRule.await(() -> card(activity, "alice") != null);

        activity.findViewById(R.id.fab_add_account).performClick();
        // Waits for the authorize URL in the activity's own WebView, then hands the callback to
        // the app's client.
        StandInRule.approveSignIn(activity.findViewById(R.id.webview));
        StandInRule.await(() -> card(activity, "bob") != null);

        assertEquals("bob", manager.getCurrentAccountName());
        assertEquals(2, cardCount(activity));
        // The new account is stored after the existing one.
        assertEquals(List.of("alice", "bob"), manager.getStoredAccounts());
    }
}
