/*
 * Holds the Tumblr API consumer keys and chooses which one is active. Built-in fallback keys are
 * registered at construction, and more keys arrive as JSON from Firebase Remote Config; all are
 * kept in an id-to-key map plus a key-string-to-rate-limited map. The active key is persisted
 * through AppStateManager and published through a LiveData. The rate-limit and
 * missing-authorization handlers pick a replacement, preferring keys the current account already
 * authorized, then any registered key that is not rate limited. When no key is free, a
 * Handler-driven task retests the keys until one is.
 */
package com.garlenix.tumblrfavs.repositories;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.exceptions.HashGenerationException;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.garlenix.tumblrfavs.models.TumblrKey;
import com.garlenix.tumblrfavs.persistence.UserRequestCredentials;
import com.garlenix.tumblrfavs.tasks.TumblrKeyTester;
import com.garlenix.tumblrfavs.utils.HashGeneratorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class TumblrKeyStore {
    private static final String LOGTAG = "TumblrKeyStore";

    public static final String KEY_STATUS_NOT_CHANGED = "Key_Not_Changed";
    public static final String KEY_STATUS_CHANGED_NO_RESIGNIN = "Key_Changed_No_ReSignin";
    public static final String KEY_STATUS_CHANGED_RESIGNIN = "Key_Changed_ReSignin";
    public static final String KEY_STATUS_INITIAL = "Key_Initial";
    public static final String KEY_STATUS_SWITCH_FAILURE = "Key_Switch_Failure";

    /**
     * These static strings are assigned in init, on every construction.
     */
    private static String TUMBLR_API_CONSUMER_KEY;
    private static String TUMBLR_API_CONSUMER_SECRET;
    /**
     * DEBUG Version api key
     */
    private static String TUMBLR_API_CONSUMER_KEY_DEV;
    /**
     * DEBUG Version api secret
     */
    private static String TUMBLR_API_CONSUMER_SECRET_DEV;

    /**
     * Observers receive each newly chosen key here; the stored copy that getConsumerKey and
     * getConsumerSecret read lives in AppStateManager.
     */
    private final MutableLiveData<TumblrKey> mActiveKey = new MutableLiveData<TumblrKey>();
    private TumblrKey mDevKey;
    private TumblrKey mProdKey;
    private final Context mApplicationContext;
    private final boolean mIsDebugVersion;
    private FirebaseDatabase mDatabase;
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Wall-clock milliseconds of the last remote fetch; checkKeyUpdate compares against it.
     */
    private long mLastRemoteKeyFetch = 0;
    /**
     * Keyed by the key string, not the id. registerKey sets the entry to false, a limit error sets
     * it to true, and key tests overwrite it.
     */
    private final Map<String, Boolean> mKeyRateLimitMap = new HashMap<>();
    /**
     * Keyed by id, so registering a key with an existing id replaces the old entry.
     */
    private final Map<String, TumblrKey> mTumblrKeyMap = new HashMap<>();
    /**
     * Created without a Looper argument, so it is bound to the constructing thread's Looper, and
     * periodic checks run on that thread.
     */
    private final Handler mHandler = new Handler();
    private Runnable mPeriodicCheckRunnable;
    private final AppStateManager mAppStateManager;

    private final AccountManager mAccountManager;

    /**
     * init runs last because it reads AppStateManager and the Firebase fields assigned above.
     */
    public TumblrKeyStore(boolean isDebugVersion, Context applicationContext, AccountManager accountManager,
                          AppStateManager appStateManager) {
        this.mDatabase = FirebaseDatabase.getInstance();
        this.mRemoteConfig = FirebaseRemoteConfig.getInstance();

        this.mIsDebugVersion = isDebugVersion;
        this.mApplicationContext = applicationContext;
        this.mAccountManager = accountManager;
        this.mAppStateManager = appStateManager;

        init();
    }

    /**
     * Hashes "key/secret"; for example, key "k" and secret "s" hash the string "k/s".
     */
    private String calcHash(String key, String secret) throws HashGenerationException {
        return HashGeneratorUtils.generateMD5(key + "/" + secret);
    }

    /**
     * The timestamp is set before fetching, so checkKeyUpdate will not refetch within 15 minutes
     * even when this fetch fails. The keystore is read in both outcomes, so the last activated or
     * default values are used on failure.
     */
    private void fetchRemoteKeys() {
        mLastRemoteKeyFetch = System.currentTimeMillis();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mRemoteConfig.setConfigSettingsAsync(configSettings);
        mRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Timber.d("Config params updated: " + updated);
                            Timber.i("Fetching remote config successful");
                        } else {
                            Timber.w("Fetching remote config failed");
                        }
                        getKeyStoreFromRemoteConfig();
                    }
                });
    }

    /**
     * Expects a JSON object holding an array of key objects under the prod or dev key type,
     * depending on the build. Entries that TumblrKey.build turns into null are dropped, and a
     * missing or empty array changes nothing.
     */
    private void getKeyStoreFromRemoteConfig() {
        String keystoreData = mRemoteConfig.getString(TumblrFavoritesApplication.getAppContext().getString(R.string.app_rc_tumblr_keystore));

        if (keystoreData != null) {
            try {
                JSONObject jsonData = new JSONObject(keystoreData);

                String keyListKey = Constants.KEYTYPE_PROD;

                if (mIsDebugVersion) {
                    keyListKey = Constants.KEYTYPE_DEV;
                }

                if (jsonData.has(keyListKey)) {
                    JSONArray jsonKeys = jsonData.getJSONArray(keyListKey);

                    if (jsonKeys != null) {
                        if (jsonKeys.length() > 0) {
                            List<TumblrKey> tumblrKeyList = new ArrayList<>();
                            for (int i = 0; i < jsonKeys.length(); i++) {
                                JSONObject jsonKey = jsonKeys.getJSONObject(i);
                                TumblrKey tumblrKey = TumblrKey.build(jsonKey);

                                if (tumblrKey != null) {
                                    tumblrKeyList.add(tumblrKey);
                                }
                            }
                            initKeysFromRemoteKeys(tumblrKeyList);
                        }
                    }
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e(LOGTAG, "Couldn't initialize keys from remote config");
                //remote Keys are broken --> set fallback key
                if (mIsDebugVersion) {
                    if (mDevKey != null) {
                        setActiveKey(mDevKey);
                    }
                } else {
                    if (mProdKey != null) {
                        setActiveKey(mProdKey);
                    }
                }
            }
        }
    }

    /**
     * Picks a random registered key that is neither the current active key (compared by key
     * string) nor rate limited. Each rejected pick is removed, so the loop ends within n picks:
     * with A active, B limited and C free, it returns C. It returns null once every key has been
     * rejected.
     */
    private TumblrKey getNewActiveKeyCandidate() {
        List<TumblrKey> keyList = new ArrayList<TumblrKey>(mTumblrKeyMap.values());

        TumblrKey currentActiveKey = mAppStateManager.getActiveKey();
        do {
            // will generate a random number between n and n1-1 ([n,n1[)
            int randomNumber = ThreadLocalRandom.current().nextInt(0, keyList.size());
            String keyToCheck = keyList.get(randomNumber).getKey();
            // check if key is currently active one
            if ((currentActiveKey == null || !keyToCheck.equals(currentActiveKey.getKey()))
                    && !mKeyRateLimitMap.get(keyToCheck)) {
                return keyList.get(randomNumber);
            }
            keyList.remove(randomNumber);
        } while (keyList.size() != 0);

        return null;
    }

    /**
     * Both fallback keys use their own key string as their id. A stored custom key takes
     * precedence over a stored active key. Both paths publish with setValue, so construction must
     * happen on the main thread when either key exists.
     */
    private void init() {
        TUMBLR_API_CONSUMER_KEY = "YOUR_TUMBLR_CONSUMER_KEY";
        TUMBLR_API_CONSUMER_SECRET = "YOUR_TUMBLR_CONSUMER_SECRET";
        TUMBLR_API_CONSUMER_KEY_DEV = "YOUR_TUMBLR_CONSUMER_KEY_DEV";
        TUMBLR_API_CONSUMER_SECRET_DEV = "YOUR_TUMBLR_CONSUMER_SECRET_DEV";

        //register initial fallback keys
        mDevKey = new TumblrKey();
        mDevKey.setId(TUMBLR_API_CONSUMER_KEY_DEV);
        mDevKey.setKey(TUMBLR_API_CONSUMER_KEY_DEV);
        mDevKey.setSecret(TUMBLR_API_CONSUMER_SECRET_DEV);
        registerKey(mDevKey);

        mProdKey = new TumblrKey();
        mProdKey.setId(TUMBLR_API_CONSUMER_KEY);
        mProdKey.setKey(TUMBLR_API_CONSUMER_KEY);
        mProdKey.setSecret(TUMBLR_API_CONSUMER_SECRET);
        registerKey(mProdKey);

        TumblrKey customKey = mAppStateManager.getCustomKey();
        if(customKey != null) {
            setActiveKey(customKey);
        } else {
            if(mAppStateManager.getActiveKey() != null) {
                publishNewKey(true, mAppStateManager.getActiveKey());
            }
        }

        fetchRemoteKeys();
    }

    /**
     * Registers ids that are new, or whose key or secret changed; registering resets that key's
     * rate-limit flag to false. Unchanged entries keep their flag.
     */
    private void initKeysFromRemoteKeys(List<TumblrKey> keyList) {
        if (keyList != null) {
            for (int i = 0; i < keyList.size(); i++) {

                TumblrKey tumblrKey = keyList.get(i);

                // keys without id use their key as id
                if ((tumblrKey.getId() == null) || tumblrKey.getId().equals("")) {
                    tumblrKey.setId(tumblrKey.getKey());
                }

                TumblrKey existingTumblrKey = mTumblrKeyMap.get(tumblrKey.getId());

                if (existingTumblrKey == null) {
                    //register a new key
                    registerKey(tumblrKey);
                } else {
                    if (!tumblrKey.getKey().equals(existingTumblrKey.getKey())) {
                        //use the same id, but key changed
                        registerKey(tumblrKey);
                    } else {
                        if (!tumblrKey.getSecret().equals(existingTumblrKey.getSecret())) {
                            //secret changed
                            registerKey(tumblrKey);
                        }
                    }
                }
            }
            //get new active key if currently no one is active and one isn't rate limited
            if (mAppStateManager.getActiveKey() == null) {
                TumblrKey newKey = getNewActiveKeyCandidate();
                if (newKey != null) {
                    setActiveKey(newKey);
                }
            }
        }
    }

    /**
     * The period in minutes is read once per start, so 5 gives 300000 ms; a later config change
     * applies on the next start. The first check runs immediately on the calling thread, and later
     * checks run on the Handler's thread.
     */
    private void periodicallyCheckKeys() {
        long checkPeriodMin = mRemoteConfig.getLong(TumblrFavoritesApplication.getAppContext().getString(R.string
                .app_rc_tumblr_keys_periodic_check_min));

        // A restart replaces a running check, so terminatePeriodicChecks always stops the only one.
        terminatePeriodicChecks();
        mPeriodicCheckRunnable = new Runnable() {
            public void run() {
                // Check all keys if they are rate limited
                verifyKeys(new ArrayList<>(mTumblrKeyMap.values()));

                // run the check again after the configured period
                mHandler.postDelayed(this, TimeUnit.MINUTES.toMillis(checkPeriodMin));
            }
        };

        mPeriodicCheckRunnable.run();
    }

    /**
     * Persists first and then publishes; setValue delivers immediately but only on the main
     * thread, while postValue works from any thread and delivers later. A null key is persisted
     * and published as null.
     */
    private void publishNewKey(boolean mainThread, TumblrKey key) {
        mAppStateManager.setActiveKey(key);
        if (mainThread) {
            mActiveKey.setValue(key);
        } else {
            mActiveKey.postValue(key);
        }
    }

    /**
     * Any existing rate-limit flag for this key string is reset to false.
     */
    private void registerKey(TumblrKey tumblrKey) {
        mKeyRateLimitMap.put(tumblrKey.getKey(), false);
        mTumblrKeyMap.put(tumblrKey.getId(), tumblrKey);
    }

    /**
     * TumblrKeyTester reports back through ITestKeys. Each result overwrites that key's rate-limit
     * flag, and any key that is not rate limited stops the periodic check. No key is activated
     * here; the next handler call picks one up.
     */
    private void verifyKeys(List<TumblrKey> keys) {
        class TestResultProcessor implements ITestKeys {
            public void testedKeys(List<TumblrKey> testedKeys) {
                for (TumblrKey tumblrKey : testedKeys) {
                    Log.d(LOGTAG, "key " + tumblrKey.getKey() + " rate limited = " + tumblrKey.isRateLimited());
                    mKeyRateLimitMap.put(tumblrKey.getKey(), tumblrKey.isRateLimited());
                    if (!tumblrKey.isRateLimited()) {
                        terminatePeriodicChecks();
                    }
                }
            }
        }
        new TumblrKeyTester(keys, new TestResultProcessor()).execute();
    }

    /**
     * Refetches only after more than 15 whole minutes: toMinutes truncates, so 15m59s counts as 15
     * and does not refetch, while 16 minutes does.
     */
    public void checkKeyUpdate() {
        if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - mLastRemoteKeyFetch) > 15) {
            fetchRemoteKeys();
        }
    }

    /**
     * Removes the key by id only, so its rate-limit flag stays behind. If it was the active key,
     * the stored key is cleared before a replacement is chosen.
     */
    public void deleteKey(TumblrKey key) {
        if (mTumblrKeyMap.containsKey(key.getId())) {
            mTumblrKeyMap.remove(key.getId());
            if (mAppStateManager.getActiveKey().getId().equals(key.getId())) {
                mAppStateManager.setActiveKey(null);
                handleActiveKeyMissing();
            }
        }
    }

    public LiveData<TumblrKey> getActiveKey() {
        return mActiveKey;
    }

    /**
     * Returns null when no key is active.
     */
    public final String getConsumerKey() {
        if (mAppStateManager.getActiveKey() != null) {
            return mAppStateManager.getActiveKey().getKey();
        } else {
            return null;
        }
    }

    public final String getConsumerSecret() {
        if (mAppStateManager.getActiveKey() != null) {
            return mAppStateManager.getActiveKey().getSecret();
        } else {
            return null;
        }
    }

    /**
     * Selection order: an active custom key is republished, so the user must re-authorize it.
     * Otherwise an unlimited, non-active key the account already authorized is used; otherwise any
     * free registered key, which needs a re-signin. If none is found, null is published and
     * periodic checks start. postValue lets this run off the main thread.
     */
    public void handleActiveKeyMissing() {
        Log.d(LOGTAG, "Current user hasn't authorized current active key");
        TumblrKey newKey = null;

        // Check if custom key is active, if yes, request renewed user authorization
        TumblrKey customKey = mAppStateManager.getCustomKey();
        if(customKey != null && isCustomKeyActive()) {
            newKey = customKey;
            Log.d(LOGTAG, "Missing active key is a custom key -> re-signin needed");
        } else {
            //try to get a key user authorized already
            newKey = useAuthorizedKey(true);

            //no authorized key available -> take a random key
            if (newKey == null) {
                newKey = getNewActiveKeyCandidate();

                if(newKey != null) {
                    FirebaseAnalyticsControl.getInstance().logFailureDetected(
                            "tumblr_api_V2_key_switched",
                            LOGTAG);
                    Log.d(LOGTAG, "Key switched --> re-signin needed");
                } else {
                    FirebaseAnalyticsControl.getInstance().logFailureDetected(
                            "tumblr_api_V2_no_key_available",
                            LOGTAG);
                    Log.d(LOGTAG, "No key available which isn't rate limited -> user has to wait");
                    periodicallyCheckKeys();
                }
            } else {
                Log.d(LOGTAG, "Switched to already authorized key -> no re-signin needed");
            }
        }

        publishNewKey(false, newKey);
    }

    /**
     * Recovers the same way as a missing active key.
     */
    public void handleOAuthError() {
        Log.d(LOGTAG, "Handle OAuthError during sign in");

        handleActiveKeyMissing();
    }

    /**
     * The current key is marked rate limited first, so neither selector can return it. Unlike
     * handleActiveKeyMissing, a custom key is not kept here.
     */
    public void handleTumlrLimitExceeded() {
        Log.d(LOGTAG, "Handle Tumblr Limit Exceeded");

        String consumerKey = getConsumerKey();
        if(consumerKey != null) {
            mKeyRateLimitMap.put(consumerKey, true);
        }
        TumblrKey newKey = useAuthorizedKey(true);

        if(newKey == null) {
            newKey = getNewActiveKeyCandidate();

            if(newKey != null) {
                FirebaseAnalyticsControl.getInstance().logFailureDetected(
                        "tumblr_api_V2_key_switched",
                        LOGTAG);
                Log.d(LOGTAG, "Key switched --> re-signin needed");
            } else {
                FirebaseAnalyticsControl.getInstance().logFailureDetected(
                        "tumblr_api_V2_no_key_available",
                        LOGTAG);
                Log.d(LOGTAG, "No key available which isn't rate limited -> user has to wait");
                periodicallyCheckKeys();
            }
        } else {
            Log.d(LOGTAG, "Switched to already authorized key -> no re-signin needed");
        }
        publishNewKey(false, newKey);
    }

    /**
     * Compares keys by id and returns false when either key is null.
     */
    public boolean isCustomKeyActive () {
        TumblrKey currentKey = mAppStateManager.getActiveKey();
        TumblrKey customKey = mAppStateManager.getCustomKey();

        boolean bIsCustomKeyActive = false;

        if(customKey != null && currentKey != null) {
            // Compared by id.
            if(currentKey.getId().equals(customKey.getId())) {
                bIsCustomKeyActive = true;
            }
        }

        // if custom key active
        return bIsCustomKeyActive;
    }

    /**
     * Unknown ids are registered so that later id lookups find the key; setValue requires the main
     * thread.
     */
    public void setActiveKey(TumblrKey tumblrKey) {
        if (!mTumblrKeyMap.containsKey(tumblrKey.getId())) {
            registerKey(tumblrKey);
        }
        publishNewKey(true, tumblrKey);
    }

    /**
     * Removes only queued runs of the current runnable; a run that is already executing still
     * finishes.
     */
    public void terminatePeriodicChecks() {
        //disable periodic task
        mHandler.removeCallbacks(mPeriodicCheckRunnable);
    }

    /**
     * Picks randomly among the current account's stored credentials. A credential whose key string
     * is not an id in the key map is removed from the account. Passing false allows the current
     * active key to be returned, but rate-limited keys are skipped either way, and a null account
     * gives null.
     */
    public TumblrKey useAuthorizedKey (boolean checkForRateLimit) {
        String account = mAccountManager.getCurrentAccountName();

        //try to get a key user authorized already
        if (account != null) {
            List<UserRequestCredentials> authorizedKeys = mAccountManager.getRequestCredentials(account);
            if (authorizedKeys.size() > 0) {
                //try to avoid current active key
                TumblrKey currentActiveKey = mAppStateManager.getActiveKey();

                //random generated user credentials list index
                do {
                    int randomKeyNumber = ThreadLocalRandom.current().nextInt(0, authorizedKeys.size());
                    UserRequestCredentials newKeyCandidate = authorizedKeys.get(randomKeyNumber);

                    //check key equality, prevent data problems
                    if (mTumblrKeyMap.containsKey(newKeyCandidate.key)) {
                        //check if the key is usable
                        if ((!checkForRateLimit || currentActiveKey == null
                                || !currentActiveKey.getKey().equals(newKeyCandidate.key))
                                && !mKeyRateLimitMap.get(newKeyCandidate.key)) {
                            return mTumblrKeyMap.get(newKeyCandidate.key);
                        }
                    } else {
                        //invalid user key... remove user credential if set
                        mAccountManager.removeUserCredentials(account, newKeyCandidate);
                    }

                    //remove candidate if it is not eligible for being a new key
                    authorizedKeys.remove(randomKeyNumber);
                } while (authorizedKeys.size() != 0);
            }
        }
        //user has no authorized key that can be used
        return null;
    }

    /**
     * Callback the key tester calls with the keys it tested, each carrying its rate-limit result.
     */
    public interface ITestKeys {
        public void testedKeys(List<TumblrKey> testedKeys);
    }
}
