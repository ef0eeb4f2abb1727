/*
 * Injects simulated failures for chaos testing. At construction it reads a JSON list of target
 * class names and probabilities from Firebase Remote Config into a map. injectFailure then, only
 * when TumblrFavoritesApplication.isDebugVerison() and the remote active flag are both true, rolls
 * a random number for the caller's class and, on a hit, hands a TestException to the application's
 * ExceptionManager, which reacts as it would to a real rate-limit or OAuth failure. The return
 * value tells the caller whether a failure was injected.
 */
package com.garlenix.tumblrfavs.facades;

import android.content.Context;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.TestException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The aim of this class is to inject failures into
 * the application for chaos testing.
 */
public class ChaosMonkey {

    private static final String LOGTAG = "ChaosMonkey";

    private static final String ATTR_CHAOS_TARGETS = "chaosTargets";
    private static final String ATTR_CLASS = "class";
    private static final String ATTR_PROBABILITY = "probability";

    private final Context mApplicationContext;
    private final ExceptionManager mExceptionManager;
    private final FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Class simple name to failure probability, expected in 0..1. Filled only once by init, so
     * later Remote Config changes to the target list do not reach this instance.
     */
    private final Map<String, Double> mTargetMap = new HashMap<>();

    public ChaosMonkey(final Context applicationContext, final ExceptionManager exceptionManager) {
        this.mApplicationContext = applicationContext;
        this.mExceptionManager = exceptionManager;
        this.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        init();
    }

    /**
     * Expects JSON shaped like {"chaosTargets":[{"class":"Name","probability":0.25}]}; a later
     * entry for the same class overwrites an earlier one. On any JSONException parsing stops and
     * is logged, and targets already put stay in the map.
     */
    private void init() {
        final String chaosConfigJson = mFirebaseRemoteConfig.getString(
                mApplicationContext.getString(R.string.app_rc_chaos_config));
        try {
            JSONObject jsonObject = new JSONObject(chaosConfigJson);
            JSONArray targets = jsonObject.getJSONArray(ATTR_CHAOS_TARGETS);
            for (int i = 0; i < targets.length(); i++) {
                JSONObject target = targets.getJSONObject(i);
                String targetClassName = target.getString(ATTR_CLASS);
                Double targetProbability = target.getDouble(ATTR_PROBABILITY);
                mTargetMap.put(targetClassName, targetProbability);
            }
        } catch (JSONException e) {
            Log.e(LOGTAG, "Couldn't parse chaos config");
        }
    }

    /**
     * Read on every injectFailure call, unlike the target map, so toggling this flag does not
     * require rebuilding the object.
     */
    private boolean isActive() {
        return mFirebaseRemoteConfig.getBoolean(
                mApplicationContext.getString(R.string.app_rc_chaos_monkey_active));
    }

    /**
     * Looks the class up by getSimpleName(), so classes in different packages with the same simple
     * name share one probability, and classes absent from the map never fail.
     */
    public boolean injectFailure(Class clazz, final FAILURE_TYPE failureType) {
        boolean chaosIsInjected = false;

        if ((TumblrFavoritesApplication.isDebugVerison()) && (isActive())) {
            // x is uniform over 0..99, so probability p fires when x < p*100: for p = 0.25 the
            // values 0..24 hit, 25 of 100 outcomes; p = 1.0 always hits and p = 0 never does.
            int x = ThreadLocalRandom.current().nextInt(0, 100);
            Double target = mTargetMap.get(clazz.getSimpleName());
            if (target != null) {
                if (x < (target * 100)) {
                    chaosIsInjected = true;
                }

                if (chaosIsInjected) {
                    // The code put into TestException picks the ExceptionManager branch: the
                    // rate-limit code leads to handleTumlrLimitExceeded on the key store, the
                    // OAuth code to handleOAuthError.
                    switch (failureType) {
                        case RATE_LIMIT:
                            Log.d(LOGTAG, "Injecting rate limit failure (probability = " +
                                    target + ")");
                            ExceptionManager exceptionManager = TumblrFavoritesApplication.getInstance()
                                    .getExceptionManager();
                            TestException testException =
                                    new TestException(Constants.JUMBLR_RATE_LIMIT_EXCEEDED);
                            exceptionManager.handleException(testException, LOGTAG);
                            break;
                        case OAUTH_ERROR:
                            Log.d(LOGTAG, "Injecting oauth (probability = " + target + ")");
                            ExceptionManager exceptionManager2 = TumblrFavoritesApplication.getInstance()
                                    .getExceptionManager();
                            TestException testException2 =
                                    new TestException(Constants.OAUTH_EXCEPTION);
                            exceptionManager2.handleException(testException2, LOGTAG);
                            break;
                        default:
                            break;
                    }

                }
            }
        }

        // True only when a failure was actually raised; stays false when chaos is off, the class
        // has no target, or the roll misses.
        return chaosIsInjected;
    }

    public enum FAILURE_TYPE {
        RATE_LIMIT, OAUTH_ERROR
    }
}
