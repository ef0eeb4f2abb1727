/*
 * Builds the app's Room database through the Dagger module's generated factory and checks its
 * schema and the favorites DAO. One test reads the version and table names straight from SQLite.
 * The other stores favorites for two accounts, then lists, counts and deletes them per account on
 * a worker thread. JUnit makes a new test instance for each test, so db is fetched again each
 * time.
 */
package com.garlenix.tumblrfavs.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.dagger.module.AppDatabaseModule;
import com.garlenix.tumblrfavs.dagger.module.AppDatabaseModule_GetAppDatabaseFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /**
     * proxyGetAppDatabase calls the module's provider method directly, so the database is built as
     * the app's dependency graph builds it.
     */
    private final AppDatabase db = AppDatabaseModule_GetAppDatabaseFactory.proxyGetAppDatabase(
            new AppDatabaseModule(), TumblrFavoritesApplication.getAppContext());

    @Test
    public void opensAtVersionTwoWithTheFourTables() {
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        assertEquals(2, sql.getVersion());
        List<String> tables = new ArrayList<>();
        // sqlite_master also lists Room's and Android's own bookkeeping tables, so the check uses
        // containsAll rather than equality.
        try (Cursor c = sql.query("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // The message argument prints the tables found if one is missing.
        assertTrue(tables.toString(), tables.containsAll(List.of("Account", "UserRequestCredentials", "BlogElement", "favorite_table")));
    }

    @Test
    public void favoritesAreStoredListedAndDeletedPerAccount() throws Exception {
        // Room refuses the main thread, as the app's repositories do their work off it.
        Executors.newSingleThreadExecutor().submit(this::storeListAndDelete).get();
    }

    /**
     * Runs on the executor's thread; an assertion failing here reaches the test through
     * Future.get, which rethrows it wrapped in an ExecutionException.
     */
    private void storeListAndDelete() {
        FavoriteDao dao = db.favoriteDao();
        dao.insert(new Favorite("alice", photo("blog-a", 1L), 0));
        dao.insert(new Favorite("alice", photo("blog-b", 2L), 1));
        // bob's row repeats alice's first blog and post, so the later deletions show they are
        // scoped to the account.
        dao.insert(new Favorite("bob", photo("blog-a", 1L), 0));

        List<Favorite> alice = dao.getAllFavorites("alice");
        assertEquals(2, alice.size());
        // The test expects alice's favorites in the order they were inserted, so index 1 is blog-b
        // post 2.
        assertEquals("blog-b", alice.get(1).getBlogName());
        // The id comes back through getPostData from the JSON that photo() built, as a Long.
        assertEquals(Long.valueOf(2L), alice.get(1).getPostData().getId());
        assertEquals(2, dao.getFavoritesCounter("alice"));

        dao.deleteFavorite("alice", "blog-a", 1L);
        // After deleting blog-a post 1 for alice, getFavorite with the same account, blog and post
        // finds nothing, while bob's copy stays.
        assertNull(dao.getFavorite("alice", "blog-a", 1L, 0));
        dao.deleteFavorites("alice");
        assertEquals(0, dao.getFavoritesCounter("alice"));
        // Deleting all of alice's favorites leaves bob's single one.
        assertEquals(1, dao.getFavoritesCounter("bob"));
    }

    private static String photo(String blogName, long id) {
        // Builds the minimal post JSON (type, blog name and numeric id); the name is not escaped,
        // so names passed here must hold no quotes.
        return "{\"type\":\"photo\",\"blogName\":\"" + blogName + "\",\"id\":" + id + "}";
    }
}
