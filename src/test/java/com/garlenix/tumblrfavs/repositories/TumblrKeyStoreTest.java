/*
 * Tests how the application's TumblrKeyStore picks and replaces the active consumer key. Before
 * each test the main looper is drained so that the remote config fetch finishes and a key is
 * active. One test rate-limits keys, first through the ExceptionManager with a 429 and then
 * directly, until none is left and a forced refetch still activates nothing. The other registers
 * authorized credentials for alice and checks that a missing active key is replaced by the
 * authorized one, even when an inactive custom key is set.
 */
package com.garlenix.tumblrfavs.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.TestException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The key pool comes from the remote config of src/test/resources/remote-config.json: two prod keys
 * beside the two built-in fallback keys.
 */
@RunWith(RobolectricTestRunner.class)
public class TumblrKeyStoreTest {
    private TumblrKeyStore keyStore;

    @Before
    public void startWithARemoteKey() {
        // The remote fetch completes on the main looper and activates one of the remote keys.
        shadowOf(Looper.getMainLooper()).idle();
        keyStore = TumblrFavoritesApplication.getInstance().getTumblrKeyStore();
        assertNotNull(keyStore.getConsumerKey());
    }

    @Test
    public void aRateLimitSwitchesToAnotherKeyAndNeverBack() {
        String limited = keyStore.getConsumerKey();

        // A TestException carrying 429 is sent through the exception manager, so the key change
        // shows that this path reaches the key store.
        TumblrFavoritesApplication.getInstance().getExceptionManager().handleException(new TestException(429), "test");

        String next = keyStore.getConsumerKey();
        assertNotNull(next);
        assertNotEquals(limited, next);
        // Every other key is limited in turn; the first one is never chosen again.
        for (int i = 0; i < 2; i++) {
            keyStore.handleTumlrLimitExceeded();
            assertNotEquals(limited, keyStore.getConsumerKey());
        }

        // with every key limited, a new fetch of the key list finds none to activate
        while (keyStore.getConsumerKey() != null) {
            keyStore.handleTumlrLimitExceeded();
        }
        fetchKeysAgain();
        assertNull(keyStore.getConsumerKey());
    }

    private void fetchKeysAgain() {
        // Setting mLastRemoteKeyFetch to 0 by reflection makes checkKeyUpdate treat the last fetch
        // as old enough to fetch again. Idling the main looper then lets that fetch complete
        // before the caller asserts.
        ReflectionHelpers.setField(keyStore, "mLastRemoteKeyFetch", 0L);
        keyStore.checkKeyUpdate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissingKeyPrefersOneTheAccountAuthorized() {
        AccountManager accounts = TumblrFavoritesApplication.getInstance().getAccountManager();
        // Picks whichever of the two remote prod keys is not active, so the later assertion can
        // pass only if the store switched to the authorized key.
        String authorized = keyStore.getConsumerKey().equals("prodKeyA") ? "prodKeyB" : "prodKeyA";
        UserRequestCredentials credentials = new UserRequestCredentials();
        credentials.key = authorized;
        credentials.secret = "secret";
        credentials.oauthToken = "token";
        credentials.oauthVerifier = "tokenSecret";
        accounts.addRequestCredentials("alice", Collections.singletonList(credentials));
        // The credentials are added before alice becomes the current account, so
        // handleActiveKeyMissing finds them under the current name.
        accounts.setCurrentAccountName("alice");

        keyStore.handleActiveKeyMissing();

        assertEquals(authorized, keyStore.getConsumerKey());

        // a custom key that isn't active leaves the choice to the keys the account authorized
        TumblrKey custom = new TumblrKey();
        custom.setId("customKey01");
        custom.setKey("customKey01");
        custom.setSecret("customSecret01");
        AppStateManager appState = TumblrFavoritesApplication.getInstance().getAppStateManager();
        appState.setCustomKey(custom);
        appState.setActiveKey(null);
        keyStore.handleActiveKeyMissing();
        assertEquals(authorized, keyStore.getConsumerKey());
    }
}
