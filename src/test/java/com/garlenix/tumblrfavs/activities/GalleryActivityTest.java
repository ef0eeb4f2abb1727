/*
 * Robolectric tests of GalleryActivity in its blog, likes and downloads modes, signed in as alice
 * against the TumblrStandIn data through StandInRule. The helpers open the activity with the
 * extras it reads, find views in the photosList grid, tap thumbnails after scrolling them into
 * view, and wait for snackbar text by searching the layout tree. Posts arrive from background
 * requests on later looper turns, so each test waits for the adapter count its blog's data yields
 * before acting. Before each test a reflection step clears Material's process-wide snackbar
 * manager, so messages left from earlier tests cannot block later ones.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.persistence.BlogElement;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.viewmodels.GalleryViewModel;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The gallery screen in its three modes, signed in as alice of the Tumblr stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    /**
     * Material's SnackbarManager is one per process; Robolectric drops the queued messages that
     * would end an earlier test's snackbar, which then holds back every later one.
     */
    static void forgetEarlierTestsSnackbars() throws ReflectiveOperationException {
        // The singleton field is looked up by class name because that class cannot be referenced
        // from here.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // Nulling the static field means the next snackbar gets a fresh manager with an empty
        // queue, since the manager is created again when first needed.
        manager.set(null, null);
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        forgetEarlierTestsSnackbars();
    }

    /**
     * setClass overwrites any component on the intent, so every caller opens GalleryActivity.
     * setup() runs the activity through create, start, resume and visible.
     */
    public static GalleryActivity open(Intent intent) {
        return Robolectric.buildActivity(GalleryActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), GalleryActivity.class)).setup().get();
    }

    /**
     * The extras keys are the package name joined straight to the field name with no separator;
     * the blog name doubles as the title.
     */
    public static GalleryActivity openBlog(String name, boolean following) {
        return open(new Intent().putExtra("com.garlenix.tumblrfavsblogName", name)
                .putExtra("com.garlenix.tumblrfavsblogTitle", name).putExtra("com.garlenix.tumblrfavsblogFollow", following));
    }

    public static RecyclerView grid(GalleryActivity activity) {
        return activity.findViewById(R.id.photosList);
    }

    /** Taps the thumbnail at the position, scrolling the grid to it first. */
    static void tapThumbnail(GalleryActivity activity, int position) {
        // Scrolling binds the item only on a later layout pass, hence the wait for its view holder
        // before clicking.
        grid(activity).scrollToPosition(position);
        StandInRule.await(() -> grid(activity).findViewHolderForAdapterPosition(position) != null);
        grid(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gallery_thumbnail_view).performClick();
        // A condition that is already true makes await idle the looper once and return, running
        // the work the click posted.
        StandInRule.await(() -> true);
    }

    /**
     * Depth-first search for a TextView whose text equals the string, which finds snackbar text
     * placed inside the activity layout.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop condition checks for ViewGroup on each pass, so a plain view simply has no
        // children to visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits for the message, then until it has left: Material holds a snackbar queued behind
     * another one only weakly, so the garbage collector may drop the next message meanwhile.
     */
    private static void awaitMessage(GalleryActivity activity, int text, Object... args) {
        // getString formats the resource with args, so messages carrying a blog name match
        // exactly.
        StandInRule.await(() -> shows(activity.findViewById(R.id.galleryActivityLayout), activity.getString(text, args)));
        awaitMessageLeft(activity, text, args);
    }

    private static void awaitMessageLeft(GalleryActivity activity, int text, Object... args) {
        StandInRule.await(() -> !shows(activity.findViewById(R.id.galleryActivityLayout), activity.getString(text, args)));
    }

    /**
     * The resource id the heart's drawable was created from, which tells the filled heart from the
     * outline.
     */
    private static int heart(GalleryActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.btn_photo_like)).getDrawable()).getCreatedFromResId();
    }

    private static void allowWritingStorage() {
        // Saving a download needs both mounted external storage and the WRITE_EXTERNAL_STORAGE
        // grant.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void showsABlogsPostsInTheGridAndLoadsMoreOnScrolling() {
        tumblr.signInAlice();
        GalleryActivity activity = openBlog("sketchbook-daily", true);
        RecyclerView grid = grid(activity);

        // The first page of sketchbook-daily holds 20 posts.
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 20);
        assertTrue(grid.getChildCount() > 0);
        assertEquals(grid.getWidth() - 8, grid.getChildAt(0).getWidth());   // a 4:3 sketch fills a row

        // Scrolling far past the end makes the grid request the next page, which brings the total
        // to 26.
        grid.scrollBy(0, 10000);
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 26);
    }

    @Test
    public void thePagerOpenedAgainLoadsTheNextPostsOnceAtItsLastPage() {
        tumblr.signInAlice();
        GalleryActivity activity = openBlog("sketchbook-daily", true);
        RecyclerView grid = grid(activity);
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 20);
        // The pager is opened, closed and opened again, so the last-page load is tested in a
        // second pager session.
        tapThumbnail(activity, 0);
        activity.onBackPressed();
        tapThumbnail(activity, 0);

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(19);
        StandInRule.await(() -> grid.getAdapter().getItemCount() >= 26);
        // A further second of looper time lets any repeated load arrive; the count must then still
        // be 26.
        long settled = System.currentTimeMillis() + 1000;
        StandInRule.await(() -> System.currentTimeMillis() > settled);
        assertEquals(26, grid.getAdapter().getItemCount());
    }

    @Test
    public void aThumbnailOpensThePagerAtItsPostAndBackReturnsToTheGrid() {
        tumblr.signInAlice();
        GalleryActivity activity = openBlog("daily-cats", true);
        // daily-cats has five posts.
        StandInRule.await(() -> grid(activity).getAdapter().getItemCount() == 5);

        tapThumbnail(activity, 3);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.photoPagerLayout).getVisibility());
        assertEquals(View.GONE, grid(activity).getVisibility());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_symbol_view).getVisibility());   // 1003 is a video
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.photoPagerLayout).getVisibility());
        assertEquals(View.VISIBLE, grid(activity).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theHeartUnlikesAndLikesThePost() {
        tumblr.signInAlice();
        GalleryActivity activity = openBlog("daily-cats", true);
        StandInRule.await(() -> grid(activity).getAdapter().getItemCount() == 5);
        tapThumbnail(activity, 2);   // 1002, liked by alice
        // The heart reflects the post only once the pager has bound it, so the filled icon is
        // awaited.
        StandInRule.await(() -> heart(activity) == R.drawable.ic_heart);

        activity.findViewById(R.id.btn_photo_like).performClick();
        // Each message is awaited until it has left, so the next one is not queued behind it.
        awaitMessage(activity, R.string.alert_unliked);
        assertEquals(R.drawable.ic_heart_outline, heart(activity));

        activity.findViewById(R.id.btn_photo_like).performClick();
        awaitMessage(activity, R.string.alert_liked);
        assertEquals(R.drawable.ic_heart, heart(activity));
    }

    @Test
    public void theDownloadButtonReportsARefusedPermissionAndSavesThePhotoOnceAllowed() {
        tumblr.signInAlice();
        // Storage is mounted but the permission is not granted, so the first press asks for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GalleryActivity activity = openBlog("mountain-views", false);
        StandInRule.await(() -> grid(activity).getAdapter().getItemCount() == 3);
        tapThumbnail(activity, 0);
        File photos = new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice"));
        // The folder may already hold files, so the check compares counts; a missing folder counts
        // as zero.
        int before = photos.exists() ? photos.list().length : 0;

        activity.findViewById(R.id.btn_photo_download).performClick();
        StandInRule.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The refusal is fed back through the activity's callback with the same request code and
        // permissions, as if the user had declined.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        awaitMessage(activity, R.string.permission_write_SD_not_granted);

        allowWritingStorage();
        // With the permission now granted, the same button saves without asking.
        activity.findViewById(R.id.btn_photo_download).performClick();

        awaitMessage(activity, R.string.download_success);
        assertEquals(before + 1, photos.list().length);
    }

    /** Waits for the tile at the position to show a loaded image (not the placeholder) of the drawable class. */
    private static void awaitTile(GalleryActivity activity, int position, Class<?> drawable) {
        // The adapter must reach the position before the grid can scroll to it.
        StandInRule.await(() -> grid(activity).getAdapter().getItemCount() > position);
        grid(activity).scrollToPosition(position);
        StandInRule.await(() -> {
            RecyclerView.ViewHolder tile = grid(activity).findViewHolderForAdapterPosition(position);
            Drawable shown = tile == null ? null : ((ImageView) tile.itemView.findViewById(R.id.gallery_thumbnail_view)).getDrawable();
            return drawable.isInstance(shown) && shadowOf(shown).getCreatedFromResId() != R.drawable.ic_sync;
        });
    }

    @Test
    public void aGifTileIsStillWithoutAutoplayAndAnimatesOnceItIsBackOn() {
        tumblr.signInAlice();
        AppStateManager state = TumblrFavoritesApplication.getInstance().getAppStateManager();
        // With autoplay off the GIF post shows as a still BitmapDrawable. Turning autoplay on and
        // opening the blog again must give a GifDrawable.
        state.setAutoPlayAnimatedGif(false);
        awaitTile(openBlog("daily-cats", true), 2, BitmapDrawable.class);   // 1002, a GIF

        state.setAutoPlayAnimatedGif(true);
        awaitTile(openBlog("daily-cats", true), 2, GifDrawable.class);
    }

    @Test
    public void theMenuFollowsAndUnfollowsTheBlog() {
        tumblr.signInAlice();
        GalleryActivity activity = openBlog("bob-films", false);
        // The toolbar's menu is read directly to see which of follow and unfollow is visible.
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_follow).isVisible());
        assertFalse(menu.findItem(R.id.action_unfollow).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_follow);
        awaitMessage(activity, R.string.alert_blog_followed, "bob-films");
        assertFalse(menu.findItem(R.id.action_follow).isVisible());
        assertTrue(menu.findItem(R.id.action_unfollow).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_unfollow);
        awaitMessage(activity, R.string.alert_blog_unfollowed, "bob-films");
        assertTrue(menu.findItem(R.id.action_follow).isVisible());

        // two follows stored in quick succession are both kept
        AccountManager accounts = TumblrFavoritesApplication.getInstance().getAccountManager();
        // The two addAccountBlog calls run back to back without waiting; the await passes only if
        // neither write overwrote the other.
        for (String name : List.of("bob-films", "staff")) {
            BlogElement blog = new BlogElement();
            blog.name = name;
            blog.updated = 0L;
            accounts.addAccountBlog("alice", blog);
        }
        StandInRule.await(() -> accounts.getAccountBlogs("alice").stream().filter(blog -> List.of("bob-films", "staff").contains(blog.name)).count() == 2);
    }

    @Test
    public void showsTheLikesAndKeepsThemAllThroughThePager() {
        tumblr.signInAlice();
        // Likes mode is chosen by the blogLikes extra alone, with no blog name.
        GalleryActivity activity = open(new Intent().putExtra("com.garlenix.tumblrfavsblogLikes", true));
        RecyclerView grid = grid(activity);
        // alice has four liked posts.
        StandInRule.await(() -> grid.getAdapter().getItemCount() == 4);
        tapThumbnail(activity, 0);

        activity.findViewById(R.id.btn_photo_like).performClick();   // unliked, it stays in the list
        awaitMessage(activity, R.string.alert_unliked);
        activity.findViewById(R.id.btn_photo_like).performClick();   // and liked again
        awaitMessage(activity, R.string.alert_liked);
        assertEquals(4, grid.getAdapter().getItemCount());

        List<List<UnitPost>> pages = new ArrayList<>();
        // The view model comes from the activity's own factory and owner, so this is the instance
        // the activity uses and every page it publishes is recorded.
        ViewModelProviders.of(activity, activity.mViewModelFactory).get(GalleryViewModel.class).getLikes().observeForever(pages::add);
        // observeForever delivers the current value at once; clearing the list drops it, so only
        // pages after the reload are counted.
        pages.clear();
        activity.findViewById(R.id.btn_photo_return).performClick();   // closing the pager reloads the likes
        StandInRule.await(() -> pages.size() == 2);   // a page of four and the empty page after it
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void downloadsTheLikesWhichTheDownloadsGalleryListsAndDeletes() throws Exception {
        tumblr.signInAlice();
        allowWritingStorage();
        // Removes the folder above alice's photo folder, so leftovers from earlier runs can't skew
        // the file counts.
        FileUtils.deleteDirectory(new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice")).getParentFile());
        GalleryActivity likes = open(new Intent().putExtra("com.garlenix.tumblrfavsblogLikes", true));
        StandInRule.await(() -> grid(likes).getAdapter().getItemCount() == 4);
        // Downloading from the likes menu saves every liked post: three photos and one video.
        shadowOf(likes).clickMenuItem(R.id.action_download);
        File photos = new File(TumblrFavoritesApplication.getPhotoDownloadFolder("alice"));
        File videos = new File(TumblrFavoritesApplication.getVideoDownloadFolder("alice"));
        // all written: each empty file is made at once, and the transfers run one after another
        StandInRule.await(() -> photos.exists() && photos.list().length == 3 && videos.exists() && videos.list().length == 1
                && Stream.of(photos.listFiles()).allMatch(f -> f.length() > 0) && videos.listFiles()[0].length() > 0);
        // setLastModified returns false on failure, which the assertion would catch.
        assertTrue(videos.listFiles()[0].setLastModified(1_000_000_000_000L));   // the photos are newer, first
        // The download message must leave before the downloads screen opens, so it can't hold back
        // the later delete message.
        awaitMessageLeft(likes, R.string.download_success);

        // A controller is kept so the activity can later be recreated, as on rotation.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("com.garlenix.tumblrfavsmediaDownloads", true)).setup();
        StandInRule.await(() -> grid(controller.get()).getAdapter().getItemCount() == 4);
        // Opens the pager at the first entry, a photo, since the video was dated back.
        tapThumbnail(controller.get(), 0);
        // recreate destroys the activity and rebuilds it from its saved state; the new instance is
        // read from the controller.
        GalleryActivity downloads = controller.recreate().get();   // turned, the pager shows the same photo
        StandInRule.await(() -> grid(downloads).getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, downloads.findViewById(R.id.photoPagerLayout).getVisibility());
        assertTrue(((ViewPager) downloads.findViewById(R.id.container)).getChildCount() > 0);
        // Deleting from the pager removes the shown photo file, closes the pager and drops the
        // entry from the grid.
        downloads.findViewById(R.id.btn_photo_delete).performClick();

        awaitMessage(downloads, R.string.file_deleted);
        // Three photos minus the deleted one; the video is untouched.
        assertEquals(2, photos.list().length);
        assertEquals(3, grid(downloads).getAdapter().getItemCount());
        assertEquals(View.GONE, downloads.findViewById(R.id.photoPagerLayout).getVisibility());
    }
}
