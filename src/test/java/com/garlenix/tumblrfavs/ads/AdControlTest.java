/*
 * Turns ads on through remote config, signs alice in, and checks where banners and interstitials
 * appear. The tests cover the followed-blogs banner and the exit interstitial, the gallery and
 * pager banners, the missing banner after the ad-free purchase, and the remove-ads dialog that
 * becomes due once two interstitials were shown after gallery closes. The count of shown
 * interstitials lives in the application's AppStateManager, read through state(). Before each
 * test, a reflective reset clears AdControl's static interstitial so no loaded ad carries over
 * from an earlier test.
 */
package com.garlenix.tumblrfavs.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.activities.MainActivityAccountTest;
import com.garlenix.tumblrfavs.dialogs.RemoveAdsDialog;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Ads on the followed-blogs screen and the galleries, switched on by remote config, with the ad
 * stand-ins: every banner and interstitial loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
    @Rule
    public StandInRule tumblr = new StandInRule();
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    @Before
    public void adsOnInRemoteConfig() throws ReflectiveOperationException {
        // AdControl's interstitial is one per process: each test starts as a new process would
        Field interstitial = AdControl.class.getDeclaredField("fbInterstitial");
        // The field is private and static, so access must be opened, and set takes null as its
        // target object.
        interstitial.setAccessible(true);
        interstitial.set(null, null);
        // These three switches hold for every test; a test that needs more adds them before
        // starting its activity.
        remoteConfig.set("app_rc_ads_show_ads", true).set("app_rc_ads_in_followed_blogs", true).set("app_rc_ads_onexit", true);
        tumblr.signInAlice();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInRule.await(() -> true);
        return activity;
    }

    private static AppStateManager state() {
        return TumblrFavoritesApplication.getInstance().getAppStateManager();
    }

    /** Opens a blog's gallery from its card and leaves it, handing MainActivity the gallery's result. */
    private static void leaveAGallery(MainActivity activity) {
        // openCard clicks the blog's card and returns the gallery launch recorded for a result;
        // receiving that Intent back with result code 2002 hands MainActivity what it gets when
        // the gallery closes.
        ShadowActivity.IntentForResult gallery = MainActivityAccountTest.openCard(activity, "daily-cats");
        shadowOf(activity).receiveResult(gallery.intent, 2002, new Intent());
        StandInRule.await(() -> true);
    }

    @Test
    public void twoInterstitialsShownFromGalleryClosesMakeTheRemoveAdsDialogDue() {
        // Interstitials on gallery close are enabled for this test only.
        remoteConfig.set("app_rc_ads_interstitial_gallery_activity", true);
        MainActivity activity = start();
        RecyclerView blogs = activity.findViewById(R.id.blogList);
        StandInRule.await(() -> blogs.getAdapter().getItemCount() == 3);

        // An interstitial is used up when shown and its replacement loads during the following
        // leave, so shows alternate with empty leaves: three leaves, two shows.
        leaveAGallery(activity);   // shown
        leaveAGallery(activity);   // none loaded since: the next one is loaded
        leaveAGallery(activity);   // shown
        assertEquals(2, state().getInterstitialDisplayCnt());

        remoteConfig.set("app_rc_ads_interstitial_interval", 5);   // the next leave has no interstitial due
        leaveAGallery(activity);
        // The dialog appears only after main-looper time passes, so one second is run before
        // looking for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two counted interstitials make the dialog due, and a leave with no interstitial is where
        // it shows.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemoveAdsDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static MenuItem purchaseItem(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_purchase);
    }

    @Test
    public void withAdsOnTheBannerShowsAndExitShowsTheInterstitial() {
        MainActivity activity = start();
        LinearLayout banner = activity.findViewById(R.id.blogViewBannerAdLayout);
        // The banner layout turns visible once its ad has loaded, so the test waits for that
        // instead of a fixed time.
        StandInRule.await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The purchase menu entry is offered while ads are on.
        assertTrue(purchaseItem(activity).isVisible());

        // Two back presses are needed before the activity finishes; by then one interstitial has
        // been counted and the on-exit criteria flag reads false.
        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, state().getInterstitialDisplayCnt());
        assertFalse(state().getInterstitialAdOnExitCriteriaMatched());
    }

    @Test
    public void afterTheAdFreePurchaseNoBannerIsPlaced() {
        // Ads are turned off in app state before MainActivity is built, so no banner is ever
        // attached.
        TumblrFavoritesApplication.getInstance().getAppStateManager().setShowAds(false);
        MainActivity activity = start();
        LinearLayout banner = activity.findViewById(R.id.blogViewBannerAdLayout);
        assertEquals(0, banner.getChildCount());
        assertTrue(banner.getVisibility() != View.VISIBLE);
        assertFalse(purchaseItem(activity).isVisible());
    }

    @Test
    public void withAdsOnABlogGalleryAndItsPagerGetTheirBanners() {
        remoteConfig.set("app_rc_ads_in_blog_gallery", true).set("app_rc_ads_in_gallery_pager", true);
        // The cast selects the CharSequence overload of putExtra, so the blog name is stored as a
        // CharSequence rather than a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) "daily-cats");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView posts = gallery.findViewById(R.id.photosList);
        // The adapter exists only after loading starts, hence the null check; more than one item
        // means the posts have arrived.
        StandInRule.await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 1);
        LinearLayout galleryBanner = gallery.findViewById(R.id.galleryViewBannerAdLayout);
        assertTrue(galleryBanner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, galleryBanner.getVisibility());

        gallery.openPager(0);
        // Idling lets the pager and its banner be set up before the banner is read.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout pagerBanner = gallery.findViewById(R.id.pagerViewBannerAdLayout);
        assertTrue(pagerBanner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, pagerBanner.getVisibility());
    }
}
