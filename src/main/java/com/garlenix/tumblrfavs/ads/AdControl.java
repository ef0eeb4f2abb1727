/*
 * Decides whether ads may appear by combining a remote-config switch with the user's ad state from
 * AppStateManager, then builds banner views and drives one shared static Facebook interstitial.
 * initInterstitialAd must run first: until it does, the static field is null and both
 * displayInterstitial and initAdListeners do nothing. showInterstitial counts operations in
 * AppStateManager until the remote-config interval is reached, and then answers with the
 * per-target remote flag. displayInterstitial resets that counter to 1 whenever it actually shows
 * an ad, which starts the interval again.
 */
package com.garlenix.tumblrfavs.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

public class AdControl {
    private static final String LOGTAG = AdControl.class.getSimpleName();

    // Banner ID
    private static final String BANNER_AD_UNIT_TEST_ID= "ca-app-pub-3940256099942544/6300978111";
    private static final String BANNER_AD_UNIT_RELEASE_ID = "ca-app-pub-0000000000000000/0000000000";

    // Application ID for all ads (interstitial, banner, ...)
    public static final String BANNER_AD_MOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";

    /**
     * One interstitial for the whole process, created once by initInterstitialAd and null until
     * then.
     */
    private static InterstitialAd fbInterstitial = null;

    /**
     * Places that may ask showInterstitial for an ad; each one maps to its own remote-config
     * boolean.
     */
    public enum INTERSTITIAL_TATGET {
        PHOTO_ACTIVITY,
        VIDEO_ACTIVITY,
        GALLERY_ACTIVITY,
        START_DOWNLOAD
    }

    /**
     * Both request builders return a default request with no extra settings.
     */
    public static AdRequest createBannerAdRequest(Context ctx) {
        // create ad request for banner
        return new AdRequest.Builder().build();
    }

    public static AdRequest createInterstitialAdRequest(Context ctx) {
        // create ad request for interstitial
        return new AdRequest.Builder().build();
    }

    /**
     * Returns true only when the shared interstitial exists, ads are allowed and an ad is already
     * loaded. When ads are allowed but no ad is ready, it starts a new load so that a later call
     * can show one, and returns false.
     */
    public static boolean displayInterstitial(String interstititalId) {
        if (null != fbInterstitial && showAds(TumblrFavoritesApplication.getAppContext())) {
            if (fbInterstitial.isAdLoaded()) {
                // Ad was loaded, show interstitial now. Showing resets the operations counter to 1
                // and counts the display.
                TumblrFavoritesApplication.getInstance().getAppStateManager().setOpsSinceInterstitialDisplay(1);
                TumblrFavoritesApplication.getInstance().getAppStateManager().incInterstitialDisplayCnt();
                fbInterstitial.show();
                return true;
            } else {
                // Ad not loaded, request another one
                fbInterstitial.loadAd();
            }
        }

        return false;
    }

    public static AdSize getAdSize(Context ctx) {
        return AdSize.SMART_BANNER;
    }

    /**
     * Returns the new AdView, or null when parentView is null or ads are off. When ads are off,
     * the parent is hidden so that the empty slot takes no space.
     */
    public static AdView getBannerAds(Context ctx, LinearLayout parentView, AdListener listener) {
        AdView av = null;
        if (null != parentView && showAds(ctx)) {
            av = new AdView(ctx);
            // Debug builds load from the test ad unit and release builds from the release unit.
            if (TumblrFavoritesApplication.isDebugVerison()) {
                // debug version
                av.setAdUnitId(BANNER_AD_UNIT_TEST_ID);
            } else {
                // release version
                av.setAdUnitId(BANNER_AD_UNIT_RELEASE_ID);
            }
            av.setAdSize(getAdSize(ctx));
            // The view is attached and its listener set before loadAd, so the callbacks from this
            // load reach the listener.
            parentView.addView(av);
            av.setAdListener(listener);
            av.loadAd(createBannerAdRequest(ctx));
        } else if (null != parentView) {
            parentView.setVisibility(View.GONE);
        }

        return av;
    }

    /**
     * The listener only writes log lines and changes no state; with a null field the method
     * returns without effect.
     */
    public static void initAdListeners() {
        if (null != fbInterstitial) {
            // set ad listener
            fbInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.d(LOGTAG, "Interstitial Ad displayed!");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.d(LOGTAG, "Interstitial Ad dismissed!");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.d(LOGTAG, "Error: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.d(LOGTAG, "Interstitial Ad loaded!");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.d(LOGTAG, "Interstitial Ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.d(LOGTAG, "Impression logged!");
                }
            });
        }
    }

    public static void initInterstitialAd() {
        // The null check keeps the first instance, so repeated calls neither replace it nor start
        // a second load.
        if (null == fbInterstitial) {
            // Create the interstitial unit with the Facebook placement ID
            fbInterstitial = new InterstitialAd(TumblrFavoritesApplication.getAppContext(),
                    TumblrFavoritesApplication.getAppContext().getString(R.string.app_facebook_placement_id));

            // The listener is attached before the first loadAd so that the load callbacks are
            // logged.
            initAdListeners();

            // load the ad
            fbInterstitial.loadAd();
        }
    }

    /**
     * Both conditions must hold. If the remote flag named by the resource string is false, the
     * user's stored state from getSowAds is never read.
     */
    public static boolean showAds(Context ctx) {
        AppStateManager sm = TumblrFavoritesApplication.getInstance().getAppStateManager();
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        if (rc.getBoolean(ctx.getString(R.string.app_rc_ads_show_ads))) {
            // ads are enabled, check the user's ad state
            return sm.getSowAds();
        }

        return false;
    }

    /**
     * Example with interval 3 and the counter at 1: the first call raises the counter to 2 and
     * returns false, and the second raises it to 3 and returns false. The third call finds 3 not
     * below 3 and returns the target's remote flag. That branch leaves the counter unchanged, so
     * later calls keep returning the flag until a display resets the counter to 1.
     */
    public static boolean showInterstitial(INTERSTITIAL_TATGET target) {
        boolean retVal = false;

        if (!showAds(TumblrFavoritesApplication.getAppContext())) {
            return false;
        }

        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        // Check if we should show the ad right now!
        long interval = rc.getLong(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_interstitial_interval));
        int opsSinceInterstitialDisplay = TumblrFavoritesApplication.getInstance().getAppStateManager().getOpsSinceInterstitialDisplay();
        // The int counter is widened to long for the comparison with the remote interval.
        if (opsSinceInterstitialDisplay < interval) {
            ++opsSinceInterstitialDisplay;
            TumblrFavoritesApplication.getInstance().getAppStateManager().setOpsSinceInterstitialDisplay(opsSinceInterstitialDisplay);
        } else {
            switch (target) {
                case VIDEO_ACTIVITY:
                    retVal = rc.getBoolean(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_interstitial_video_activity));
                    break;
                case PHOTO_ACTIVITY:
                    retVal = rc.getBoolean(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_interstitial_photo_activity));
                    break;
                case GALLERY_ACTIVITY:
                    retVal = rc.getBoolean(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_interstitial_gallery_activity));
                    break;
                // This case runs on into default, which only breaks, so the result is the same as
                // with a break.
                case START_DOWNLOAD:
                    retVal = rc.getBoolean(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_interstitial_start_download));
                default:
                    break;
            }
        }

        return retVal;
    }

    /**
     * All three checks must be true. Because && short-circuits, showAds is evaluated only after
     * the remote on-exit flag and the AppStateManager criteria have both passed.
     */
    public static boolean showInterstitialOnExit() {
        FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();

        return (rc.getBoolean(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_ads_onexit)) &&
                TumblrFavoritesApplication.getInstance().getAppStateManager().getInterstitialAdOnExitCriteriaMatched() && showAds(TumblrFavoritesApplication.getAppContext()));
    }
}
