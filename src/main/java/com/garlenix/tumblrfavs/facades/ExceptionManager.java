/*
 * Routes an exception to analytics logging and to TumblrKeyStore recovery according to its type.
 * TestException codes, as produced by ChaosMonkey, trigger key store recovery without any
 * analytics event. JumblrException is always logged with its response code and also triggers
 * rate-limit handling when that code matches the rate-limit constant; OAuthException is logged and
 * triggers OAuth handling; anything else is only logged as unknown.
 */
package com.garlenix.tumblrfavs.facades;

import android.util.Log;

import com.github.scribejava.core.exceptions.OAuthException;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.exceptions.TestException;
import com.garlenix.tumblrfavs.repositories.TumblrKeyStore;
import com.tumblr.jumblr.exceptions.JumblrException;

public class ExceptionManager {

    private static final String LOGTAG = "ExceptionManager";

    private TumblrKeyStore mKeyStore;

    public ExceptionManager(TumblrKeyStore keyStore) {
        mKeyStore = keyStore;
    }

    /**
     * handler names the caller and is sent to analytics as the failure's source. TestException is
     * checked first, and its codes other than the two handled ones are ignored silently; a null
     * exception matches no instanceof and lands in the unknown branch.
     */
    public void handleException(Exception exception, String handler) {
        if (exception instanceof TestException) {
            TestException exc = (TestException) exception;
            if (exc.getCode() == Constants.JUMBLR_RATE_LIMIT_EXCEEDED) {
                mKeyStore.handleTumlrLimitExceeded();
            } else if (exc.getCode() == Constants.OAUTH_EXCEPTION) {
                mKeyStore.handleOAuthError();
            }
        } else if (exception instanceof JumblrException) {
            JumblrException exc = (JumblrException) exception;
            FirebaseAnalyticsControl.getInstance().logJumblrExceptionDetected(
                    handler, exc.getResponseCode());

            // Any other Jumblr response code gets only the analytics event above and no key store
            // action.
            if (exc.getResponseCode() == Constants.JUMBLR_RATE_LIMIT_EXCEEDED) {
                FirebaseAnalyticsControl.getInstance().logFailureDetected("tumblr_api_V2_rate_limit_exeeded", handler);
                Log.w(LOGTAG, "Tumblr API V2 Rate Limit Exception detected");

                mKeyStore.handleTumlrLimitExceeded();
            }
        } else if (exception instanceof OAuthException) {
            FirebaseAnalyticsControl.getInstance().logFailureDetected("oauth_failure", handler);
            Log.w(LOGTAG, "OAuth Exception detected");

            mKeyStore.handleOAuthError();

        } else {
            Log.w(LOGTAG, "Unknown Exception detected");
            FirebaseAnalyticsControl.getInstance().logFailureDetected("unknown_failure", handler);
        }
    }
}
