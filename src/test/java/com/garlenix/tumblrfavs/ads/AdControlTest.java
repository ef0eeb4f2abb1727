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

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ads on the followed-blogs screen and the galleries, switched on by remote config; no ad is ever
 * served here.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
    @Rule
    public StandInRule tumblr = new StandInRule();
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    @Before
    public void adsOnInRemoteConfig() {
        remoteConfig.set("app_rc_ads_show_ads", true).set("app_rc_ads_in_followed_blogs", true).set("app_rc_ads_onexit", true);
        tumblr.signInAlice();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInRule.await(() -> true);
        return activity;
    }

    private static MenuItem purchaseItem(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_purchase);
    }

    @Test
    public void withAdsOnTheBannerIsPlacedAndExitTriesTheInterstitial() {
        MainActivity activity = start();
        LinearLayout banner = activity.findViewById(R.id.blogViewBannerAdLayout);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(purchaseItem(activity).isVisible());

        activity.onBackPressed();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheAdFreePurchaseNoBannerIsPlaced() {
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) "daily-cats");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView posts = gallery.findViewById(R.id.photosList);
        StandInRule.await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 1);
        assertTrue(((LinearLayout) gallery.findViewById(R.id.galleryViewBannerAdLayout)).getChildAt(0) instanceof AdView);

        gallery.openPager(0);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout pagerBanner = gallery.findViewById(R.id.pagerViewBannerAdLayout);
        assertTrue(pagerBanner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, pagerBanner.getVisibility());
    }
}
