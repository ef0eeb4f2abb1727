/*
 * Runs the account flows of AccountsRepository and AccountsViewModel against the Tumblr server
 * that StandInRule starts. The flows are sign-in through an AdvancedWebView approved by a named
 * user, listing stored accounts with their user info, switching, deleting and logging out. The
 * error codes are 600 for a cut-off sign-in, 601 for an unreachable logout and 602 for a token the
 * server rejects. Accounts are stored either by a real sign-in or by tumblr.signInAndStore, and
 * results are read back from LiveData, the application's AccountManager and its AppStateManager.
 * Since the work runs off the main thread, each check first waits through StandInRule.await for
 * the value it depends on.
 */
package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.AccountException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.Account;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.viewmodels.AccountsViewModel;

import im.delight.android.webview.AdvancedWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The account operations against the Tumblr stand-in, whose sign-in page is approved by alice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsRepositoryTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    /**
     * The application whose repository, account manager, key store and app state the tests act on
     * and read.
     */
    private final TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();

    private AccountsViewModel viewModel() {
        // The consumer key arrives asynchronously; the view model is built only once it is
        // present, since sign-in and the credential lookups use it.
        StandInRule.await(() -> app.getTumblrKeyStore().getConsumerKey() != null);
        return new AccountsViewModel(app.getAccountsRepository());
    }

    @Test
    public void signInStoresTheApprovingUserAsTheCurrentAccount() throws IOException {
        AccountsViewModel accounts = viewModel();
        AdvancedWebView webView = new AdvancedWebView(RuntimeEnvironment.getApplication());
        LiveData<Account> current = accounts.getCurrentAccount();

        // signIn loads the authorize page into the web view; approveSignIn then answers it as the
        // approving user, alice unless set otherwise.
        accounts.signIn(webView);
        StandInRule.approveSignIn(webView);
        // Waiting for followCount 3, alice's count on the server, means the user info has been
        // read, not just the account created.
        StandInRule.await(() -> current.getValue() != null && current.getValue().followCount == 3);

        assertEquals("alice", current.getValue().name);
        assertEquals(Integer.valueOf(4), current.getValue().likeCount);
        // The web view is hidden once sign-in completes.
        assertEquals(View.GONE, webView.getVisibility());
        AccountManager manager = app.getAccountManager();
        assertEquals("alice", manager.getCurrentAccountName());
        assertTrue(app.getAppStateManager().isUserSignedIn());
        // Credentials are looked up by account name and consumer key; the token secret is kept in
        // the oauthVerifier field.
        UserRequestCredentials stored = manager.getRequestCredentialByKey("alice", app.getTumblrKeyStore().getConsumerKey());
        assertEquals("aliceAccessToken01", stored.oauthToken);
        assertEquals("aliceTokenSecret01", stored.oauthVerifier);
    }

    /** Stores alice and bob as finished sign-ins, alice current, with no user info read yet. */
    private AccountManager storeAliceAndBob() {
        // bob is stored first and alice last, and alice, stored last, ends as the current account.
        tumblr.signInAndStore("bob", "bobAccessToken01", "bobTokenSecret01");
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        return app.getAccountManager();
    }

    private static Account named(List<Account> accounts, String name) {
        // Linear search by name; it returns null when no account matches, and the callers' field
        // reads would then throw.
        for (Account account : accounts) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    @Test
    public void atStartTheStoredAccountsAreListedWithTheirUserInfo() {
        storeAliceAndBob();

        // built as the app's AccountsModule builds it at start
        AccountsRepository repository = new AccountsRepository(app::getAccountManager, app.getTumblrAPIManager());
        // A fresh repository loads the stored accounts on its own, without any view model.
        LiveData<List<Account>> accounts = repository.getAccounts();
        // The accounts can be listed before their user info is read, so the wait also covers bob's
        // followCount.
        StandInRule.await(() -> accounts.getValue() != null && accounts.getValue().size() == 2
                && named(accounts.getValue(), "bob").followCount == 2);

        assertEquals(Integer.valueOf(3), named(accounts.getValue(), "alice").followCount);
        assertEquals(Integer.valueOf(2), named(accounts.getValue(), "bob").myBlogsCount);
        // bob's likeCount is written back to the AccountManager's stored account, which may finish
        // after the LiveData update, hence a separate wait.
        StandInRule.await(() -> app.getAccountManager().getAccount("bob").likeCount == 2);
    }

    @Test
    public void theCurrentAccountCanBeSwitched() {
        storeAliceAndBob();
        AccountsViewModel accounts = viewModel();

        // The switch goes through the application's repository, and the view model's current
        // account follows it.
        app.getAccountsRepository().setCurrentAccount("bob");
        LiveData<Account> current = accounts.getCurrentAccount();
        StandInRule.await(() -> current.getValue() != null && current.getValue().name.equals("bob"));

        assertEquals("bob", accounts.getCurrentAccountName());
        assertEquals("bob", app.getAccountManager().getCurrentAccountName());
    }

    @Test
    public void deletingTheCurrentAccountMakesTheNextOneCurrent() {
        AccountManager manager = storeAliceAndBob();
        AccountsViewModel accounts = viewModel();
        LiveData<List<Account>> list = accounts.getAccounts();
        StandInRule.await(() -> list.getValue() != null && list.getValue().size() == 2);
        // reading the current account, queued after the list, writes its credentials back: the
        // deletion waits for it
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one after another, so once this empty task is
        // done every task queued before it, including that write-back, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        StandInRule.await(queued::isDone);

        // alice is the current account, so deleting her must make bob current and remove her
        // stored credentials.
        accounts.deleteAccount(named(list.getValue(), "alice"));

        // These checks run right after deleteAccount returns, so the list is expected to have
        // changed by then.
        assertEquals(1, list.getValue().size());
        assertEquals("bob", list.getValue().get(0).name);
        assertEquals("bob", manager.getCurrentAccountName());
        assertEquals(List.of("bob"), manager.getStoredAccounts());
        assertTrue(manager.getRequestCredentials("alice").isEmpty());
        assertTrue(app.getAppStateManager().isUserSignedIn());
    }

    @Test
    public void anAccountSignedInMeanwhileStaysListedWhenAnotherIsDeleted() throws IOException {
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        // The next web sign-in will be approved by bob instead of alice.
        tumblr.standIn.setApprover("bob");
        AccountsViewModel accounts = viewModel();
        LiveData<List<Account>> list = accounts.getAccounts();
        LiveData<Account> current = accounts.getCurrentAccount();
        StandInRule.await(() -> list.getValue() != null && list.getValue().size() == 1);
        AdvancedWebView webView = new AdvancedWebView(RuntimeEnvironment.getApplication());
        accounts.signIn(webView);
        StandInRule.approveSignIn(webView);
        StandInRule.await(() -> current.getValue() != null && current.getValue().name.equals("bob"));

        // bob signed in after the list was first read with alice alone; deleting alice must still
        // leave bob listed, not an empty list.
        accounts.deleteAccount(named(list.getValue(), "alice"));

        assertEquals(1, list.getValue().size());
        assertEquals("bob", list.getValue().get(0).name);
        assertEquals("bob", app.getAccountManager().getCurrentAccountName());
    }

    @Test
    public void deletingTheLastAccountLogsOut() {
        tumblr.signInAndStore("alice", "aliceAccessToken01", "aliceTokenSecret01");
        AccountManager manager = app.getAccountManager();
        AccountsViewModel accounts = viewModel();
        LiveData<List<Account>> list = accounts.getAccounts();
        StandInRule.await(() -> list.getValue() != null && list.getValue().size() == 1);

        // Deleting the only account signs the app out asynchronously, so the wait is on the
        // signed-in flag.
        accounts.deleteAccount(list.getValue().get(0));
        StandInRule.await(() -> !app.getAppStateManager().isUserSignedIn());

        assertTrue(list.getValue().isEmpty());
        assertNull(manager.getCurrentAccountName());
        assertTrue(manager.getStoredAccounts().isEmpty());
    }

    @Test
    public void logoutSignsTheCurrentAccountOutAndKeepsItStored() {
        AccountManager manager = storeAliceAndBob();
        AccountsViewModel accounts = viewModel();
        LiveData<Account> current = accounts.getCurrentAccount();
        StandInRule.await(() -> accounts.getAccounts().getValue() != null && accounts.getAccounts().getValue().size() == 2
                && current.getValue() != null);

        // Logging alice out leaves no account current but deletes nothing: both stored accounts
        // remain.
        accounts.logoutAccount("alice");
        StandInRule.await(() -> !app.getAppStateManager().isUserSignedIn());

        assertNull(current.getValue());
        assertNull(manager.getCurrentAccountName());
        assertEquals(2, manager.getStoredAccounts().size());
    }

    @Test
    public void aSignInCutOffBeforeTheUserIsReadReportsError600() throws IOException {
        AccountsViewModel accounts = viewModel();
        LiveData<AccountException> errors = accounts.getAccountException();
        AdvancedWebView webView = new AdvancedWebView(RuntimeEnvironment.getApplication());

        accounts.signIn(webView);
        StandInRule.approveSignIn(webView);
        // the access token has come back (its result waits on the main looper); then Tumblr is gone
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            // Yielding gives the background threads time while the main looper is never run, so
            // the queued result stays queued.
            Thread.yield();
        }
        tumblr.standIn.stop();
        StandInRule.await(() -> errors.getValue() != null);

        // Nothing is made current and the app stays signed out after the cut-off.
        assertEquals(600, errors.getValue().getCode());
        assertNull(app.getAccountManager().getCurrentAccountName());
        assertFalse(app.getAppStateManager().isUserSignedIn());

        // with Tumblr gone, the request token fails as well
        AccountException cutOff = errors.getValue();
        // The earlier error is kept in cutOff so the wait below can tell a new one from it by
        // identity.
        accounts.signIn(new AdvancedWebView(RuntimeEnvironment.getApplication()));
        StandInRule.await(() -> errors.getValue() != cutOff);
        assertEquals(600, errors.getValue().getCode());
    }

    @Test
    public void theEuConsentPageIsSkippedToThePageItRedirectsTo() throws IOException {
        AccountsViewModel accounts = viewModel();
        AdvancedWebView webView = new AdvancedWebView(RuntimeEnvironment.getApplication());
        accounts.signIn(webView);
        // String.valueOf turns a null last URL (before the first load) into a string that fails
        // the check instead of throwing.
        StandInRule.await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("https://www.tumblr.com/oauth/authorize"));
        String authorize = shadowOf(webView).getLastLoadedUrl();

        // Tumblr sends EU users from the authorize page to its consent page first
        String consent = "https://www.tumblr.com/privacy/consent/begin?redirect=" + URLEncoder.encode(authorize, "UTF-8");
        // The authorize URL travels URL-encoded in the consent page's redirect parameter.
        webView.loadUrl(consent);
        // Robolectric's web view does not run page loads, so onPageStarted is called by hand; the
        // client must respond by loading the redirect target.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, consent, null);
        assertEquals(authorize, shadowOf(webView).getLastLoadedUrl());

        StandInRule.approveSignIn(webView);
        StandInRule.await(() -> "alice".equals(app.getAccountManager().getCurrentAccountName()));
    }

    @Test
    public void aStoredAccountTumblrNoLongerKnowsReports602AndTheAccountsStayListed() {
        storeAliceAndBob();
        // carol's tokens are ones the server does not accept, so reading her user info fails.
        tumblr.signInAndStore("carol", "revokedToken", "revokedSecret");

        AccountsRepository repository = new AccountsRepository(app::getAccountManager, app.getTumblrAPIManager());
        LiveData<AccountException> errors = repository.getAccountException();
        // The repository reads every stored account on construction; carol's failure reports 602
        // while all three accounts stay listed.
        StandInRule.await(() -> errors.getValue() != null);

        assertEquals(602, errors.getValue().getCode());
        assertEquals(3, repository.getAccounts().getValue().size());
    }

    @Test
    public void aLogoutTumblrCannotBeReachedForReports601AndStaysSignedIn() {
        storeAliceAndBob();
        AccountsViewModel accounts = viewModel();
        LiveData<AccountException> errors = accounts.getAccountException();
        // The server is stopped before logout, so the logout request cannot reach it.
        tumblr.standIn.stop();

        accounts.logoutAccount("alice");
        StandInRule.await(() -> errors.getValue() != null);

        assertEquals(601, errors.getValue().getCode());
        // A failed logout leaves alice current and the app signed in.
        assertEquals("alice", app.getAccountManager().getCurrentAccountName());
        assertTrue(app.getAppStateManager().isUserSignedIn());
    }
}
