/*
 * Keeps the app's persistent flags, counters and settings in one private SharedPreferences file,
 * with one key constant per value. Each getter reads its key with a fixed or computed default, so
 * a missing entry yields that default rather than an error, and each setter opens an editor and
 * writes one key. Most writes use commit, which writes to disk before returning, while a few use
 * apply, which queues the write. getShowRemoveAdsDialog is a read that can also write. The two
 * TumblrKey values are stored as Gson JSON strings and rebuilt on read.
 */
package com.garlenix.tumblrfavs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;

public class AppStateManager {
    private static final String LOGTAG = AppStateManager.class.getSimpleName();
    // name of the preferences file for the state manager
    private static final String PREFS_NAME = "tumblrMediaBrowserState";

    /**
     * Opened in the constructor in private mode, so every instance built this way reads and writes
     * the same file.
     */
    private SharedPreferences appStatePrefs;
    private static final String SHOW_ADS = "showAds";
    private static final String IS_ADMIN = "isAdmin";
    private static final String USE_ANALYTICS = "useAnalytics";
    private static final String USE_API = "useAPI";
    private static final String LASTUSED_API_KEY_HASH = "lastUsedAPIKeyHash";
    private static final String USER_SIGNED_IN = "userSignedIn";
    private static final String INTERSTITIAL_DISPLAY_CNT = "interstitialDisplayCnt";
    private static final String INTERSTITIAL_ONEXIT_MATCHED = "interstitialOnExitCriteriaMatched";
    private static final String SHOW_REMOVE_ADS_DIALOG = "showRemoveAdsDialog";
    private static final String SESSION_COUNTER = "sessionCounter";
    private static final String LAST_DISPLAY_REMOVE_ADS = "lastDisplayRemoveAds";
    private static final String OPS_SINCE_LAST_INTERSTITIAL = "operationsSinceLastInterstitialDisplay";
    private static final String SHOWCASE_VIEW_SWIPE = "showcaseViewSwipeDisplayed";
    private static final String RATING_STATUS = "ratingStatus";
    private static final String DATA_MIGRATED_TO_DB = "dataMigratedToDB";
    private static final String LATEST_APP_VERSION = "latestAppVersion";
    private static final String LATEST_APP_VERSIONCODE = "latestAppVersionCode";
    private static final String FORCED_UPDATE_VERSIONCODE = "forcedUpdateVersionCode";
    private static final String ACCEPTED_TERMS = "acceptedTerms";
    private static final String AUTO_PLAY_ANIMATED_GIF = "autoplay_animated_gif";
    private static final String ACTIVE_KEY = "activeKey";
    private static final String CUSTOM_KEY = "customKey";
    private static final String KEY_STATUS = "keyStatus";

    /**
     * Needed only by the two version getters, which use resources and the package manager to
     * compute their defaults.
     */
    private Context mContext;

    public AppStateManager(Context context) {
        this.appStatePrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.mContext = context;
    }

    public SharedPreferences getAppStatePrefs() {
        return appStatePrefs;
    }

    /**
     * Ads stay on until something stores false under this key.
     */
    public boolean getSowAds() {
        return appStatePrefs.getBoolean(SHOW_ADS, true);
    }

    /**
     * commit blocks until the value is written; the few setters below that use apply return at
     * once and let the write finish in the background.
     */
    public void setShowAds(boolean showAds) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(SHOW_ADS, showAds);
        prefsEditor.commit();
    }

    public boolean getAnalytics() {
        return appStatePrefs.getBoolean(USE_ANALYTICS, true);
    }

    public void setAnalytics(boolean useAnalytics) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(USE_ANALYTICS, useAnalytics);
        prefsEditor.commit();
    }

    public String getUseAPI() {
        // With nothing stored, the API_TUMBLR_SRV choice from Constants is returned.
        return appStatePrefs.getString(USE_API, Constants.API_TUMBLR_SRV);
    }

    public void setUseAPI(String useAPI) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putString(USE_API, useAPI);
        prefsEditor.commit();
    }

    public String getLastUsedAPIKeyHash() {
        // Null until a hash has been stored.
        return appStatePrefs.getString(LASTUSED_API_KEY_HASH, null);
    }

    public void setLastUsedAPIKeyHash(String apiKey) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putString(LASTUSED_API_KEY_HASH, apiKey);
        prefsEditor.apply();
    }

    public boolean isUserSignedIn() {
        return appStatePrefs.getBoolean(USER_SIGNED_IN, false);
    }

    public void setUserSignedIn(boolean userSignedIn) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(USER_SIGNED_IN, userSignedIn);
        prefsEditor.commit();
    }

    public boolean isAdmin() {
        return appStatePrefs.getBoolean(IS_ADMIN, false);
    }

    public void setIsAdmin(boolean isAdmin) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(IS_ADMIN, isAdmin);
        prefsEditor.commit();
    }

    public int getInterstitialDisplayCnt()  {
        return appStatePrefs.getInt(INTERSTITIAL_DISPLAY_CNT, 0);
    }

    /**
     * The count starts at 0 when absent, so the first call stores 1 and the second stores 2.
     */
    public void incInterstitialDisplayCnt()  {
        int interstitialDisplayCnt = getInterstitialDisplayCnt() + 1;

        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putInt(INTERSTITIAL_DISPLAY_CNT, interstitialDisplayCnt);
        prefsEditor.commit();
    }

    public boolean getInterstitialAdOnExitCriteriaMatched() {
        return appStatePrefs.getBoolean(INTERSTITIAL_ONEXIT_MATCHED, false);
    }

    public void setInterstitialAdOnExitCriteriaMatched(boolean criteriaMatched) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(INTERSTITIAL_ONEXIT_MATCHED, criteriaMatched);
        prefsEditor.commit();
    }

    /**
     * This read has a side effect: when it answers true it records the current session counter, so
     * later calls in the same session answer false.
     */
    public boolean getShowRemoveAdsDialog() {
        boolean showDialog = appStatePrefs.getBoolean(SHOW_REMOVE_ADS_DIALOG, true);

        long sessionCounter = getSessionCounter();
        // Both counters default to 0, so while no session counter has been stored this comparison
        // is true and the dialog stays hidden.
        boolean sameSession = sessionCounter == getLastDisplaySessionRemoveAdsDialog();
        int interstitialDisplayCnt = getInterstitialDisplayCnt();
        // Example: ads on, flag unset, session 7, last shown in session 5 and count 4 give true
        // and store 7. A count of 3 (odd) or 0 gives false.
        if (getSowAds() && showDialog && !sameSession
                && interstitialDisplayCnt > 0 && (interstitialDisplayCnt % 2 == 0)) {
            setLastDisplaySessionRemoveAdsDialog(sessionCounter);
            return true;
        }

        return false;
    }

    public void setShowRemoveAdsDialog(boolean showDialog) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(SHOW_REMOVE_ADS_DIALOG, showDialog);
        prefsEditor.commit();
    }

    /**
     * The counter is only read and written in this class, never incremented here, so callers must
     * set a new value for each session.
     */
    public long getSessionCounter() {
        return appStatePrefs.getLong(SESSION_COUNTER, 0);
    }

    public void setSessionCounter(long sessionCounter) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putLong(SESSION_COUNTER, sessionCounter);
        prefsEditor.commit();
    }

    public long getLastDisplaySessionRemoveAdsDialog() {
        return appStatePrefs.getLong(LAST_DISPLAY_REMOVE_ADS, 0);
    }

    public void setLastDisplaySessionRemoveAdsDialog(long lastDisplaySession) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putLong(LAST_DISPLAY_REMOVE_ADS, lastDisplaySession);
        prefsEditor.commit();
    }

    public int getOpsSinceInterstitialDisplay() {
        // Defaults to 1, not 0, when no value has been stored.
        return appStatePrefs.getInt(OPS_SINCE_LAST_INTERSTITIAL, 1);
    }

    public void setOpsSinceInterstitialDisplay(int operationsSinceLastDisplay) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putInt(OPS_SINCE_LAST_INTERSTITIAL, operationsSinceLastDisplay);
        prefsEditor.commit();
    }

    public boolean getShowCaseView() {
        return appStatePrefs.getBoolean(SHOWCASE_VIEW_SWIPE, false);
    }

    public void setShowCaseView(boolean displayed) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(SHOWCASE_VIEW_SWIPE, displayed);
        prefsEditor.commit();
    }

    public int getRatingStatus() {
        // Falls back to RATING_INITIAL from Constants when nothing is stored.
        return appStatePrefs.getInt(RATING_STATUS, Constants.RATING_INITIAL);
    }

    public void saveRatingStatus(int ratingStatus) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putInt(RATING_STATUS, ratingStatus);
        prefsEditor.commit();
    }

    public boolean isDataMigratedToDB() {
        return appStatePrefs.getBoolean(DATA_MIGRATED_TO_DB, false);
    }

    public void setDataMigratedToDB(boolean dataMigrated) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(DATA_MIGRATED_TO_DB, dataMigrated);
        prefsEditor.commit();
    }

    public String getLatestAppVersion() {
        // The default comes from the app_version string resource, so any stored value takes
        // precedence over it.
        String defaultVersion = mContext.getResources().getString(R.string.app_version);
        return appStatePrefs.getString(LATEST_APP_VERSION, defaultVersion);
    }

    public void setLatestAppVersion(String latestAppVersion) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putString(LATEST_APP_VERSION, latestAppVersion);
        prefsEditor.apply();
    }

    public int getLatestAppVersionCode() {
        int defaultVersionCode = 0;
        // The default is the installed package's versionCode. If the package lookup throws
        // NameNotFoundException, the error is logged and the default stays 0.
        try {
            defaultVersionCode = mContext.getPackageManager().
                    getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOGTAG, "Couldn't get version code froom manifest -> return 0");
        }
        return appStatePrefs.getInt(LATEST_APP_VERSIONCODE, defaultVersionCode);
    }

    public void setLatestAppVersionCode(int latestAppVersionCode) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putInt(LATEST_APP_VERSIONCODE, latestAppVersionCode);
        prefsEditor.commit();
    }


    public int getForcedUpdateVersionCode() {
        // Returns -1 when nothing has been stored.
        return appStatePrefs.getInt(FORCED_UPDATE_VERSIONCODE, -1);
    }

    public void setForcedUpdateVersionCode(int forcedUpdateVersionCode) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putInt(FORCED_UPDATE_VERSIONCODE, forcedUpdateVersionCode);
        prefsEditor.commit();
    }

    public boolean getAcceptedTerms() {
        return appStatePrefs.getBoolean(ACCEPTED_TERMS, false);
    }

    public void setAcceptedTerms(boolean acceptedTerms) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(ACCEPTED_TERMS, acceptedTerms);
        prefsEditor.commit();
    }

    public boolean getAutoPlayAnimatedGif() {
        // Autoplay stays on until something stores false.
        return appStatePrefs.getBoolean(AUTO_PLAY_ANIMATED_GIF, true);
    }

    public void setAutoPlayAnimatedGif(boolean autoplay) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putBoolean(AUTO_PLAY_ANIMATED_GIF, autoplay);
        prefsEditor.apply();
    }

    /**
     * Returns null when nothing is stored under this key; otherwise Gson parses the JSON string
     * back into a TumblrKey.
     */
    public TumblrKey getActiveKey() {
        Gson gson = new Gson();
        String json = appStatePrefs.getString(ACTIVE_KEY, null);
        TumblrKey key = null;
        if (json != null)
            key = gson.fromJson(json, new TypeToken<TumblrKey>() {}.getType());

        return key;
    }

    /**
     * The key is serialized with Gson and stored as a string, which getActiveKey parses back.
     */
    public void setActiveKey(TumblrKey key) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(key, new TypeToken<TumblrKey>() {}.getType());
        prefsEditor.putString(ACTIVE_KEY, json);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    /**
     * Uses the same JSON scheme as the active key, under its own entry, so the custom key and the
     * active key are stored apart and can differ.
     */
    public TumblrKey getCustomKey() {
        Gson gson = new Gson();
        String json = appStatePrefs.getString(CUSTOM_KEY, null);
        TumblrKey key = null;
        if (json != null)
            key = gson.fromJson(json, new TypeToken<TumblrKey>() {}.getType());

        return key;
    }

    public void setCustomKey(TumblrKey key) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(key, new TypeToken<TumblrKey>() {}.getType());
        prefsEditor.putString(CUSTOM_KEY, json);
        prefsEditor.apply();
        prefsEditor.commit();
    }

    public String getKeyStatus() {
        // Defaults to KEY_STATUS_INITIAL from TumblrKeyStore when nothing is stored.
        return appStatePrefs.getString(KEY_STATUS, TumblrKeyStore.KEY_STATUS_INITIAL);
    }

    public void setKeyStatus(String keyStatus) {
        SharedPreferences.Editor prefsEditor = appStatePrefs.edit();
        prefsEditor.putString(KEY_STATUS, keyStatus);
        prefsEditor.commit();
    }
}
