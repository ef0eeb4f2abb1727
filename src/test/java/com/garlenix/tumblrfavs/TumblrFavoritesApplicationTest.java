/*
 * Checks application startup under Robolectric. The application the runner creates must be the
 * static instance, and every getter must return a built object, which shows onCreate wired the
 * object graph before any test code runs.
 */
package com.garlenix.tumblrfavs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TumblrFavoritesApplicationTest {
    @Test
    public void onCreateBuildsTheGraphBehindEachGetter() {
        TumblrFavoritesApplication app = (TumblrFavoritesApplication) RuntimeEnvironment.getApplication();

        assertSame(app, TumblrFavoritesApplication.getInstance());
        assertNotNull(app.component());
        assertNotNull(app.getAccountManager());
        assertNotNull(app.getAccountsRepository());
        assertNotNull(app.getAppStateManager());
        assertNotNull(app.getTumblrAPIManager());
        assertNotNull(app.getTumblrKeyStore());
        assertNotNull(app.getChaosMonkey());
        assertNotNull(app.getAppDatabase());
        assertNotNull(app.getExceptionManager());
        // The getter and the component return the same key store object, so the app holds one
        // shared instance rather than building a second.
        assertSame(app.getTumblrKeyStore(), app.component().getKeyStore());
    }
}
