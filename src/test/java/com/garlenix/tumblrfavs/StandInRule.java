/*
 * Connects Robolectric tests to a running TumblrStandIn server. before() and after() give each
 * test its own server. The signIn methods write account state straight into the application's
 * managers rather than going through the login screens. await drives the main looper until a
 * condition holds, and approveSignIn completes the OAuth browser step over real HTTP. signIn waits
 * until the key store has a consumer key, so it depends on application startup loading one.
 */
package com.garlenix.tumblrfavs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import tumblr.TumblrStandIn;

/**
 * Runs the Tumblr stand-in (stubs/tumblr) for a test, on the port surefire points the app at.
 */
public class StandInRule extends ExternalResource {
    /**
     * Public so tests can adjust the running server, as with setApprover. It is replaced on every
     * before().
     */
    public TumblrStandIn standIn;

    /** Starts the stand-in; a test that stopped it starts it again here. */
    @Override
    public void before() throws IOException {
        // Integer.getInteger yields null when the https.proxyPort property is unset, so the build
        // has to provide it.
        standIn = TumblrStandIn.start(Integer.getInteger("https.proxyPort"), Paths.get("stubs/tumblr/tumblr-data.json"));
    }

    @Override
    protected void after() {
        standIn.stop();
    }

    /**
     * Stores a user of the stand-in's data file as the app stores a finished sign-in: the OAuth
     * token and secret for the active consumer key, the current account, signed in.
     */
    public void signIn(String user, String token, String tokenSecret) {
        // The key store may have no consumer key yet when a test begins. The credentials below
        // copy the key, so without this wait they would hold null.
        await(() -> TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey() != null);
        TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
        TumblrKeyStore keyStore = app.getTumblrKeyStore();
        UserRequestCredentials credentials = new UserRequestCredentials();
        credentials.key = keyStore.getConsumerKey();
        credentials.secret = keyStore.getConsumerSecret();
        credentials.oauthToken = token;
        credentials.oauthVerifier = tokenSecret;
        AccountManager accounts = app.getAccountManager();
        accounts.addRequestCredentials(user, Collections.singletonList(credentials));
        accounts.setCurrentAccountName(user);
        app.getAppStateManager().setUserSignedIn(true);
    }

    /**
     * As {@link #signIn}, and lists the user among the accounts stored on the device, as the user
     * info of a finished sign-in does.
     */
    public void signInAndStore(String user, String token, String tokenSecret) {
        signIn(user, token, tokenSecret);
        AccountManager accounts = TumblrFavoritesApplication.getInstance().getAccountManager();
        // saveAccount shows its result only later, so the await below polls getStoredAccounts
        // until the user is listed.
        accounts.saveAccount(accounts.getAccount(user));
        await(() -> accounts.getStoredAccounts().contains(user));
    }

    public void signInAlice() {
        // alice's token and secret as listed in the server's data file.
        signIn("alice", "aliceAccessToken01", "aliceTokenSecret01");
    }

    /**
     * Runs the main looper, where background tasks post their results, until the condition holds
     * or 20 s have passed. The looper's clock keeps pace, so timed work such as a snackbar leaving
     * for the next one goes on meanwhile.
     */
    public static void await(BooleanSupplier condition) {
        // Wall-clock deadline. The loop body runs at least once, so a condition that already holds
        // returns without sleeping.
        long end = System.currentTimeMillis() + 20000;
        do {
            // idle() runs every message already due on the main looper, so results posted there
            // are visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A real sleep gives background threads time to finish and post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt is rethrown unchecked so callers need not declare
                // InterruptedException.
                throw new IllegalStateException(e);
            }
            // The paused looper clock moves only when told. Advancing it by the same 20 ms lets
            // delayed messages fire roughly in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        // Reached after 20 s. An AssertionError makes JUnit report a test failure rather than an
        // error.
        throw new AssertionError("timed out");
    }

    /**
     * Does the WebView's part of the OAuth sign-in the app started in the view: loads the authorize
     * page from the stand-in and hands the page it redirects to (the callback with oauth_token and
     * oauth_verifier) to the app's WebViewClient.
     */
    public static void approveSignIn(WebView webView) throws IOException {
        // The app loads the authorize URL later. String.valueOf turns a null last URL into "null",
        // so startsWith cannot throw before the first load.
        await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith("https://www.tumblr.com/oauth/authorize"));
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the authorize response's Location header can be read
        // instead of the callback page being fetched.
        page.setInstanceFollowRedirects(false);
        // getHeaderField sends the request implicitly; the header carries the callback URL with
        // oauth_token and oauth_verifier.
        String callback = page.getHeaderField("Location");
        page.disconnect();
        // Robolectric's WebView does no navigation itself, so the app's client is told directly
        // that the callback started loading, as a real WebView would report.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, callback, null);
    }
}
