/*
 * Wraps one Facebook interstitial per instance; the ad shows itself as soon as a load finishes,
 * and each ad event is logged to Firebase analytics tagged with a caller-set source. The ad object
 * is created only when ads are allowed at construction time and the build fingerprint does not
 * contain "generic". Otherwise the field stays null, so loadAd, showAd and destroy do nothing and
 * isAdLoaded returns false.
 */
package com.garlenix.tumblrfavs.ads;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;

public class FacebookInterstitialAd {
    private static final String LOGTAG = FacebookInterstitialAd.class.getSimpleName();

    private Context mContext = null;
    private InterstitialAd interstitialAd = null;
    /**
     * The source tag is read when each callback fires, so calling setCurrentSource before loadAd
     * makes that load's events carry the tag; it is null until set.
     */
    private String mCurrentSource = null;
    private AppStateManager mAppStateMgr = null;
    private FirebaseAnalyticsControl mFirebaseAnalyticsControl = null;

    public FacebookInterstitialAd(Context context) {
        mContext = context;

        // Read some infos
        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();
        mAppStateMgr = TumblrFavoritesApplication.getInstance().getAppStateManager();

        // The ad state is checked only once, here; if ads are turned on later, this instance still
        // has no ad object.
        if (AdControl.showAds(mContext)) {
            // Per the comment on the else branch, a fingerprint containing "generic" is treated as
            // an emulator, and no Facebook ad is created for it.
            if (!Build.FINGERPRINT.contains("generic")) {
                interstitialAd = new InterstitialAd(mContext, mContext.getResources().getString(R.string.app_facebook_placement_id));
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_displayed", mCurrentSource);
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        mFirebaseAnalyticsControl.logAdError("interstitial_ad_fb_error", adError.getErrorCode(), mCurrentSource);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_loaded", mCurrentSource);
                        // Showing directly from onAdLoaded means each successful loadAd displays
                        // an ad, and showAd does not recheck showAds.
                        showAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        mFirebaseAnalyticsControl.logAdAction("interstitial_ad_fb_clicked", mCurrentSource);
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else {
                interstitialAd = null;             // emulator no interstitial facebook ads!
            }
        } else {
            interstitialAd = null;
        }
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public boolean isAdLoaded() {
        // showAds is rechecked on every call, so an already loaded ad reports false once ads are
        // switched off.
        return interstitialAd != null && interstitialAd.isAdLoaded() && AdControl.showAds(mContext);
    }

    public void loadAd() {
        if ((interstitialAd != null) && AdControl.showAds(mContext)) {
            interstitialAd.loadAd();
        }
    }

    public void setCurrentSource(String source) {
        mCurrentSource = source;
    }

    /**
     * Resets the same counter that AdControl.showInterstitial counts against and raises the
     * display count, as AdControl.displayInterstitial does, so the interval restarts after either
     * path shows an ad. It does not check isAdLoaded, since it is called from onAdLoaded.
     */
    public void showAd() {
        if (interstitialAd != null) {
            // reset
            mAppStateMgr.setOpsSinceInterstitialDisplay(1);

            // Increase interstitial display cnt
            mAppStateMgr.incInterstitialDisplayCnt();

            interstitialAd.show();
        }
    }
}
