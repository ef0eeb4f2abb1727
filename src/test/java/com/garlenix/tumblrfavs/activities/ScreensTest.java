/*
 * Opens each screen from an intent carrying the extras its caller puts, checks that the screen
 * stays open, and checks a title or key view. open fills in only the component, so each test
 * builds just the extras. title reads the support action bar. galleryTitle reads the
 * CollapsingToolbarLayout, because GalleryActivity's title is read there.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen opens from the intent its caller builds, with the extras its caller puts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass sets the component on the intent passed in and returns that same intent.
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A screen that finishes itself during setup, for example over an extra it rejects, fails
        // here.
        assertFalse(activity.isFinishing());
        return activity;
    }

    private static CharSequence title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    private static CharSequence galleryTitle(GalleryActivity activity) {
        return ((CollapsingToolbarLayout) activity.findViewById(R.id.toolbar_layout)).getTitle();
    }

    @Test
    public void galleryOfABlog() {
        BlogElement blog = new BlogElement();
        blog.name = "daily-cats";
        blog.title = "Daily Cats";
        blog.following = true;
        // The blog goes in whole and as separate fields; the casts pick the CharSequence overload
        // of putExtra, so name and title are stored as CharSequence extras.
        Intent intent = new Intent()
                .putExtra("com.garlenix.tumblrfavsblog", blog)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) blog.name)
                .putExtra("com.garlenix.tumblrfavsblogTitle", (CharSequence) blog.title)
                .putExtra("com.garlenix.tumblrfavsblogFollow", blog.following);
        // The shown title comes from blog.title, "Daily Cats", not from the name.
        assertEquals("Daily Cats", galleryTitle(open(GalleryActivity.class, intent)));
    }

    @Test
    public void galleryOfLikes() {
        GalleryActivity activity = open(GalleryActivity.class, new Intent().putExtra("com.garlenix.tumblrfavsblogLikes", true));
        assertEquals(activity.getString(R.string.title_activity_my_likes), galleryTitle(activity));
    }

    @Test
    public void galleryOfDownloads() {
        GalleryActivity activity = open(GalleryActivity.class, new Intent().putExtra("com.garlenix.tumblrfavsmediaDownloads", true));
        assertEquals(activity.getString(R.string.title_activity_my_downloads), galleryTitle(activity));
    }

    @Test
    public void video() {
        // Long.valueOf yields a Long, which matches the Serializable overload of putExtra before
        // unboxing would be tried, so the post id is stored as a Serializable.
        VideoActivity activity = open(VideoActivity.class, new Intent()
                .putExtra("com.garlenix.tumblrfavsmediaType", Constants.TYPE_VIDEO)
                .putExtra("com.garlenix.tumblrfavsmediaBlogTitle", "daily-cats")
                .putExtra("com.garlenix.tumblrfavsmediaPostId", Long.valueOf(1003L))
                .putExtra("com.garlenix.tumblrfavsvideoUrl", "https://vt.media.tumblr.com/tumblr_v1003_480.mp4"));
        // The action bar shows the media blog title extra.
        assertEquals("daily-cats", title(activity));
    }

    @Test
    public void photo() {
        PhotoActivity activity = open(PhotoActivity.class, new Intent()
                .putExtra("com.garlenix.tumblrfavsmediaType", Constants.TYPE_PHOTO)
                .putExtra("com.garlenix.tumblrfavsmediaBlogTitle", "daily-cats")
                .putExtra("com.garlenix.tumblrfavsmediaPostId", Long.valueOf(1001L))
                .putExtra("com.garlenix.tumblrfavsmediaCaption", "Two cats, one sofa")
                .putExtra("com.garlenix.tumblrfavsphotoUrl", "https://64.media.tumblr.com/tumblr_p1001n0_1280.jpg"));
        assertEquals("daily-cats", title(activity));
        // The caption extra reaches the caption view unchanged.
        assertEquals("Two cats, one sofa", ((TextView) activity.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void accounts() {
        // The accounts list view exists once setup finishes.
        assertNotNull(open(AccountsActivity.class, new Intent()).findViewById(R.id.accounts));
    }

    @Test
    public void blogSearch() {
        BlogSearchActivity activity = open(BlogSearchActivity.class, new Intent());
        assertEquals(activity.getString(R.string.title_activity_blog_search), title(activity));
        assertNotNull(activity.findViewById(R.id.search_view));
    }

    @Test
    public void settings() {
        SettingsActivity activity = open(SettingsActivity.class, new Intent());
        // Settings is checked only for having an action bar.
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void customKey() {
        CustomKeyActivity activity = open(CustomKeyActivity.class, new Intent());
        assertEquals(activity.getString(R.string.title_activity_custom_key), title(activity));
    }

    @Test
    public void shoppingCart() {
        ShoppingCartActivity activity = open(ShoppingCartActivity.class, new Intent());
        assertEquals(activity.getString(R.string.title_activity_shopping_cart), title(activity));
    }

    @Test
    public void webView() {
        WebViewActivity activity = open(WebViewActivity.class, new Intent()
                .putExtra("com.garlenix.tumblrfavstitle", "Privacy statement")
                .putExtra("com.garlenix.tumblrfavsurl", "https://www.tumblr.com/privacy"));
        // The title comes from the title extra, not from the page that the url extra names.
        assertEquals("Privacy statement", title(activity));
    }
}
