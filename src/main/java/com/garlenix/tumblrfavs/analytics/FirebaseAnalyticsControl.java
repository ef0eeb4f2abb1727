/*
 * Sends usage, failure, billing, ad and account events to Firebase Analytics through one shared,
 * lazily created instance. Each log method builds a Bundle of string or int parameters under fixed
 * keys and passes it to logEvent under a fixed event name. Nearly every method first calls
 * useAnalytics and silently drops the event when it returns false. That check combines the build
 * type, the user's stored analytics setting and a remote-config flag; logAdAction and logAdError
 * skip it. Callers reach the methods through getInstance, which binds the instance to the
 * application context on its first call.
 */
package com.garlenix.tumblrfavs.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

public class FirebaseAnalyticsControl {

    private static final String LOGTAG = FirebaseAnalyticsControl.class
            .getSimpleName();

    /**
     * Created by the first getInstance call and never reset by this class, so every caller shares
     * the same Firebase handles and context.
     */
    private static FirebaseAnalyticsControl instance = null;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read on every useAnalytics call to get the remote on/off flag for analytics; this class only
     * reads values and never fetches or activates them.
     */
    private FirebaseRemoteConfig mRemoteConfig;
    /**
     * Application context supplied by getInstance, used only to resolve the remote-config key
     * string resource in useAnalytics.
     */
    private Context mContext;

    /**
     * Event names passed to logEvent for billing and purchase outcomes; the PARAM_ and TMT_
     * constants below name values inside the bundle, not events.
     */
    private static final String EVENT_BILLING_SERVICE_ERROR = "billing_service_error";
    private static final String EVENT_CONSUMPTION_ERROR = "consumption_error";
    private static final String EVENT_PURCHASE_ERROR = "purchase_error";
    private static final String EVENT_PURCHASE_CANCELED = "purchase_canceled_by_user";
    private static final String EVENT_PURCHASE_SUCCESS = "purchase_success";
    private static final String EVENT_PURCHASE_ITEM_DETAILS = "purchase_item_details";
    private static final String EVENT_BILLING_SERVICE_INIT = "billing_service_init";
    private static final String TMT_BILLING_SERVICE_RESPONSE_CODE = "billing_service_response_code";
    private static final String PARAM_BILLING_SERVICE_ERROR_REASON = "billing_service_error_reason";
    private static final String PARAM_BILLING_SERVICE_ERROR_CODE = "billing_service_error_code";
    private static final String PARAM_APP_ERROR_CODE = "app_error_code";
    private static final String PARAM_PURCHASE_ERROR_CODE = "purchase_error_code";
    private static final String PARAM_PURCHASE_PRODUCT_ID = "purchase_product_id";

    /**
     * Shared event name for logFailureDetected and logUnsupportedVideoFormat; the two are told
     * apart only by the failure_type parameter.
     */
    private static final String FAILURE_DETECTED = "failure_detected";

    private static final String OAUTH_ERROR = "oauth_error";
    private static final String OAUTH_ERROR_URL = "oauth_error_url";
    private static final String OAUTH_ERROR_TUMBLR_KEY = "oauth_error_tumblr_key";

    private static final String ACCOUNT_ACTION_TRIGGERED = "account_action_triggered";
    /**
     * Holds the same string as ACCOUNT_ACTION, so consent events store their value under the same
     * parameter key as account events and differ only in the event name.
     */
    private static final String TOS_CONSENT_ACTION = "account_action";
    private static final String CONSENT_ACTION_TRIGGERED = "consent_action_triggered";

    private static final String ACCOUNT_ACTION = "account_action";

    public static final String UI_ACTION_TRIGGERED = "ui_action_triggered";

    private static final String TUMBLR_BLOG_URL = "tumblr_blog_url";
    private static final String TUMBLR_POST_URL = "tumblr_post_url";

    private static final String TUMBLR_BLOG_NAME = "tumblr_blog_name";
    private static final String TUMBLR_POST_ID = "tumblr_post_id";

    private static final String JUMBLR_EXCEPTION_CODE = "jumblr_exception_code";
    private static final String JUMBLR_EXCEPTION_SOURCE = "jumblr_exception_source";

    private static final String BUTTON_NAME = "btn_name";

    private static final String FAILURE_TYPE = "failure_type";
    private static final String FAILURE_SOURCE = "failure_source";
    private static final String FAILURE_KEY = "failure_key";
    public static final String AD_ACTION = "ad_action";
    public static final String AD_SOURCE = "ad_source";
    public static final String AD_ERROR_CODE = "ad_error_code";

    /**
     * Aliases of the PARAM_ purchase keys, so purchase, consumption and purchase-detail events all
     * use identical parameter names.
     */
    private static final String PURCHASE_ERROR_CODE = PARAM_PURCHASE_ERROR_CODE;
    private static final String PURCHASE_PRODUCT_ID = PARAM_PURCHASE_PRODUCT_ID;

    public static final String RATING_ACTION = "rating_action";

    public static final String AD_ACTION_TRIGGERED = "ad_action_triggered";

    /**
     * Public strings for use as event names or as the action, operation-type and button-name
     * arguments of the log methods; some share a value, e.g. DOWNLOAD_PHOTO and
     * UI_ACTION_DOWNLOAD_PHOTO are both download_photo, so they yield indistinguishable events.
     */
    public static final String UI_ACTION = "ui_action";
    public static final String RATING_RATE = "rating_rate";
    public static final String RATING_RATE_LATER = "rating_later";
    public static final String RATING_RATE_NEVER = "rating_never";
    public static final String RATING_BUTTON_PRESSED = "rating_pressed";

    public static final String UI_ACTION_ADD_ACCOUNT = "add_account";
    public static final String INTERSTITIAL_AD_FB_LOADED = "interstitial_ad_fb_loaded";
    public static final String INTERSTITIAL_AD_FB_CLICKED = "interstitial_ad_fb_clicked";
    public static final String INTERSTITIAL_AD_FB_ERROR = "interstitial_ad_fb_error";
    public static final String INTERSTITIAL_AD_FB_DISPLAYED = "interstitial_ad_fb_displayed";

    public static final String OAUTH_FAILURE = "oauth_failure";
    public static final String RATE_BUTTON_PRESSED = "rate_button";

    public static final String UI_ACTION_DEFINE_CUSTOM_KEY = "define_custom_key";
    public static final String UI_ACTION_GOTO_ORIGIN_BLOG = "goto_origin_blog";

    public static final String POST_INFO_LOAD_API_V2 = "post_info_load_API_V2";

    public static final String UI_ACTION_EXECUTE_SEARCH = "execute_search";
    public static final String UI_ACTION_SHOW_BLOG = "show_blog";
    public static final String UI_ACTION_SHOW_LIKES = "show_likes";

    public static final String BLOGS_REFRESH_API_V2 = "blogs_refresh_API_V2";
    public static final String BLOGS_REFRESH_API_SRV = "blogs_refresh_API_SRV";
    public static final String BLOG_INFO_LOAD_API_V2 = "blog_info_load_API_V2";
    public static final String UNFOLLOW_BLOG = "unfollow";
    public static final String FOLLOW_BLOG = "follow";

    public static final String UI_ACTION_SHOW_GIF = "show_gif";

    public static final String BLOGS_REFRESH_API_V1 = "blogs_refresh_API_V1";
    public static final String BLOG_POSTS_LOAD_API_V2 = "blog_posts_load_API_V2";
    public static final String UI_ACTION_SHOW_VIDEO_MP4 = "show_video_mp4";
    public static final String UI_ACTION_SHOW_VIDEO_IFRAME = "show_video_iframe";
    public static final String UI_ACTION_SHOW_PHOTO = "show_photo";
    public static final String UI_ACTION_FOLLOW_FROM_BLOG = "follow_from_blog";
    public static final String UI_ACTION_UNFOLLOW_FROM_BLOG = "unfollow_from_blog";
    public static final String TUMBRL_API_V2_KEY_SWITCHED = "tumblr_api_V2_key_switched";
    public static final String TUMBRL_API_V2_NO_KEY = "tumblr_api_V2_no_key_available";
    public static final String TUMBRL_API_V2_RATE_LIMIT = "tumblr_api_V2_rate_limit_exeeded";
    public static final String UI_ACTION_DOWNLOAD_VIDEO = "download_video";
    public static final String UI_ACTION_DOWNLOAD_PHOTO = "download_photo";
    public static final String UI_ACTION_DOWNLOAD_POSTS = "download_posts";
    public static final String UI_ACTION_DISLIKE_PHOTO = "dislike_photo";
    public static final String UI_ACTION_DISLIKE_VIDEO = "dislike_video";
    public static final String UI_ACTION_LIKE_PHOTO = "like_photo";
    public static final String UI_ACTION_LIKE_VIDEO = "like_video";
    public static final String TUMBLR_OPERATION = "tumblr_operation";
    public static final String TUMBLR_OPERATION_TYPE = "tumblr_operation_type";
    public static final String UI_ACTION_SHOW_DOWNLOADS = "show_downloads";
    public static final String LIKE_POST = "like";
    public static final String DISLIKE_POST = "dislike";
    public static final String UI_ACTION_LIKE_ANIMATED_GIF = "like_animated_gif";
    public static final String UI_ACTION_DISLIKE_ANIMATED_GIF = "dislike_animated_gif";

    public static final String DOWNLOAD_PHOTO = "download_photo";
    public static final String DOWNLOAD_VIDEO = "download_video";
    public static final String DOWNLOAD_BUTTON = "download_button";
    public static final String UI_ACTION_DOWNLOAD_ANIMATED_GIF = "download_animated_gif";
    public static final String BUTTON_PRESSED = "button_pressed";
    public static final String SHARE_BUTTON = "share_button";
    public static final String VIDEO_FORMAT_NOT_SUPPORTED = "video_format_not_supported";
    public static final String UNKNOWN_FAILURE = "unknown_failure";

    public static final String JUMBLR_EXCEPTION = "jumblr_exception";
    public static final String ACCOUNT_ADDED = "account_added";
    public static final String UI_ACTION_FOLLOW_VIA_SEARCH = "follow_via_search";
    public static final String UI_ACTION_FOLLOW_VIA_BTN = "follow_via_btn";
    public static final String UI_ACTION_SHARE_BLOG_FB = "share_blog_facebook";
    public static final String UI_ACTION_SHARE_BLOG_GPLUS = "share_blog_gplus";
    public static final String UI_ACTION_SHARE_BLOG_EMAIL = "share_blog_email";
    public static final String UI_ACTION_SHARE_PHOTO_FB = "share_photo_facebook";
    public static final String UI_ACTION_SHARE_PHOTO_GPLUS = "share_photo_gplus";
    public static final String UI_ACTION_SHARE_PHOTO_EMAIL = "share_photo_email";
    public static final String UI_ACTION_SHARE_VIDEO_FB = "share_video_facebook";
    public static final String UI_ACTION_SHARE_VIDEO_GPLUS = "share_video_gplus";
    public static final String UI_ACTION_SHARE_VIDEO_EMAIL = "share_video_email";
    public static final String ACCOUNT_DELETED = "account_deleted";
    public static final String RETRIEVE_LIKES = "retrieve_likes";
    public static final String TOS_ACCEPTED = "tos_accept";
    public static final String TOS_NOT_ACCEPTED = "tos_not_accept";
    public static final String UI_ACTION_SHARE_BLOG_WHATSAPP = "share_blog_whatsapp";
    public static final String UI_ACTION_SHARE_PHOTO_WHATSAPP = "share_photo_whatsapp";
    public static final String UI_ACTION_SHARE_VIDEO_WHATSAPP = "share_video_whatsapp";

    /**
     * Private so that instances come only from getInstance; both Firebase handles are looked up
     * once here and reused by every later log call.
     */
    private FirebaseAnalyticsControl(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mRemoteConfig = FirebaseRemoteConfig.getInstance();

        mContext = context;
    }

    /**
     * On the first call this builds the instance from the application context; every later call
     * returns that same object without touching the context again.
     */
    public static FirebaseAnalyticsControl getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalyticsControl(
                    TumblrFavoritesApplication.getAppContext());
        }

        return instance;
    }

    /**
     * Logs the consent value exactly as given, e.g. TOS_ACCEPTED or TOS_NOT_ACCEPTED, as the
     * account_action parameter of consent_action_triggered.
     */
    public void logAcceptTOS(String accept) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(TOS_CONSENT_ACTION, accept);
            mFirebaseAnalytics.logEvent(CONSENT_ACTION_TRIGGERED, bundle);
        }

    }


    /**
     * Records an account-level action, e.g. ACCOUNT_ADDED or ACCOUNT_DELETED, under
     * account_action_triggered.
     */
    public void logAccountAction(String action) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(ACCOUNT_ACTION, action);
            mFirebaseAnalytics.logEvent(ACCOUNT_ACTION_TRIGGERED, bundle);
        }

    }

    /**
     * Does not consult useAnalytics, so the event is sent in debug builds and when the user or
     * remote config has analytics off.
     */
    public void logAdAction(String action, String source) {

        Bundle bundle = new Bundle();
        bundle.putString(AD_ACTION, action);
        // A null source is stored as the literal unknown, so the ad_source parameter is present on
        // every ad event.
        if(source != null) {
            bundle.putString(AD_SOURCE, source);
        } else {
            bundle.putString(AD_SOURCE, "unknown");
        }

        mFirebaseAnalytics.logEvent(AD_ACTION_TRIGGERED, bundle);

    }
    /**
     * Uses the same event and null-source handling as logAdAction, adding the integer code, so
     * errors and ordinary ad actions share ad_action_triggered and differ only by the action value
     * and the presence of ad_error_code.
     */
    public void logAdError(String action, int errorCode, String source) {

        Bundle bundle = new Bundle();
        bundle.putString(AD_ACTION, action);
        if(source != null) {
            bundle.putString(AD_SOURCE, source);
        } else {
            bundle.putString(AD_SOURCE, "unknown");
        }
        bundle.putInt(AD_ERROR_CODE, errorCode);

        mFirebaseAnalytics.logEvent(AD_ACTION_TRIGGERED, bundle);

    }

    /**
     * Logs under the button_pressed event with the name as btn_name.
     */
    public void logBtnPressed(final String name) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(BUTTON_NAME, name);
            mFirebaseAnalytics.logEvent(BUTTON_PRESSED, bundle);
        }

    }

    /**
     * Logs a generic failure whose source parameter is prefixed with its type. For example, type
     * unknown_failure and source player produce failure_source unknown_failure-player.
     */
    public void logFailureDetected(final String type, final String source) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(FAILURE_TYPE, type);
            // String concatenation turns a null source into the text null instead of omitting the
            // parameter.
            bundle.putString(FAILURE_SOURCE,
                    type + "-" + source);
            // The current consumer key is attached only when both the key store and its key are
            // non-null; otherwise the event goes out without failure_key.
            if (TumblrFavoritesApplication.getInstance().getTumblrKeyStore() != null) {
                String key = TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey();
                if (key != null) {
                    bundle.putString(FAILURE_KEY, key);
                }
            }
            mFirebaseAnalytics.logEvent(FAILURE_DETECTED,
                    bundle);
        }
    }

    /**
     * Records both the billing service's own code and the app's error code as ints, so the two can
     * be correlated in one event.
     */
    public void logInAppBillingServiceError(final int errorCode,
                                            final int appErrorCode) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(PARAM_BILLING_SERVICE_ERROR_CODE, errorCode);
            bundle.putInt(PARAM_APP_ERROR_CODE, appErrorCode);

            mFirebaseAnalytics.logEvent(EVENT_BILLING_SERVICE_ERROR,
                    bundle);
        }

    }

    /**
     * Records a failed consumption with the error code and the affected product id.
     */
    public void logInAppConsumptionError(final int errorCode,
                                         final String productId) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(PURCHASE_ERROR_CODE, errorCode);
            bundle.putString(PURCHASE_PRODUCT_ID, productId);

            mFirebaseAnalytics.logEvent(EVENT_CONSUMPTION_ERROR,
                    bundle);
        }

    }

    /**
     * Records which product's details were requested or shown, with only the product id as a
     * parameter.
     */
    public void logInAppPurchaseDetails(String productId) {
        if (useAnalytics()) {
            Bundle bundle = new Bundle();
            bundle.putString(PURCHASE_PRODUCT_ID, productId);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_ITEM_DETAILS,
                    bundle);
        }

    }

    /**
     * Shortest of three purchase-error overloads: only the error code, no product id or reason.
     */
    public void logInAppPurchaseError(final int errorCode) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(PURCHASE_ERROR_CODE, errorCode);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_ERROR, bundle);
        }

    }

    /**
     * Records a completed purchase with its product id under purchase_success.
     */
    public void logInAppPurchaseSuccess(final String productId) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(PURCHASE_PRODUCT_ID, productId);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_SUCCESS, bundle);
        }

    }

    /**
     * Records a user-cancelled purchase with its product id, under a separate event from errors so
     * cancellations do not inflate error counts.
     */
    public void logInAppPurchaseUserCanceled(String productId) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(PURCHASE_PRODUCT_ID, productId);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_CANCELED, bundle);
        }

    }

    /**
     * Logs the billing setup result: the numeric response code under billing_service_response_code
     * and the reason text beside it, both in one billing_service_init event.
     */
    public void logInitInAppBillingService(int resultCode, String errorReason) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(TMT_BILLING_SERVICE_RESPONSE_CODE, resultCode);
            bundle.putString(PARAM_BILLING_SERVICE_ERROR_REASON, errorReason);

            mFirebaseAnalytics.logEvent(EVENT_BILLING_SERVICE_INIT, bundle);
        }

    }

    /**
     * The code is stored as a string, e.g. 500 becomes "500", together with where the exception
     * was caught.
     */
    public void logJumblrExceptionDetected(String source, int code) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(JUMBLR_EXCEPTION_CODE, String.valueOf(code));
            bundle.putString(JUMBLR_EXCEPTION_SOURCE, source);

            mFirebaseAnalytics.logEvent(JUMBLR_EXCEPTION, bundle);
        }
    }

    /**
     * Records the failing OAuth URL together with the consumer key that was in use.
     */
    public void logOAuthError(String url, String tumblrConsumerKey) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(OAUTH_ERROR_URL, url);
            bundle.putString(OAUTH_ERROR_TUMBLR_KEY, tumblrConsumerKey);
            mFirebaseAnalytics.logEvent(OAUTH_ERROR, bundle);
        }

    }

    /**
     * Maps the rating constant to a label through a conditional chain: RATING_RATED gives
     * rating_rate, RATING_RATE_LATER gives rating_later, RATING_RATE_NEVER gives rating_never, and
     * any other int gives unknown. The result is logged under the rate_button event.
     */
    public void logRateApp(int rating) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(RATING_ACTION, rating == Constants.RATING_RATED ? RATING_RATE
                    : rating == Constants.RATING_RATE_LATER ? RATING_RATE_LATER : rating == Constants.RATING_RATE_NEVER ? RATING_RATE_NEVER : "unknown");
            mFirebaseAnalytics
                    .logEvent(RATE_BUTTON_PRESSED, bundle);
        }

    }

    /**
     * Logs a Tumblr API operation, e.g. LIKE_POST or FOLLOW_BLOG, as tumblr_operation_type.
     */
    public void logTumblrOperation(String operationType) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(TUMBLR_OPERATION_TYPE, operationType);
            mFirebaseAnalytics.logEvent(TUMBLR_OPERATION, bundle);
        }
    }

    /**
     * General UI event: the action string, e.g. UI_ACTION_SHOW_BLOG, is stored as ui_action under
     * ui_action_triggered.
     */
    public void logUIAction(String action) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(UI_ACTION, action);
            mFirebaseAnalytics.logEvent(UI_ACTION_TRIGGERED, bundle);
        }

    }

    /**
     * Reports a video that cannot be played as a failure_detected event with the fixed type
     * video_format_not_supported.
     */
    public void logUnsupportedVideoFormat(String blogName, Long id,
                                          String originFor) {

        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putString(TUMBLR_POST_URL, "https://" + blogName
                    + ".tumblr.com" + "/post/" + id);
            bundle.putString(FAILURE_TYPE, VIDEO_FORMAT_NOT_SUPPORTED);
            // Source is prefixed with the failure type, e.g. originFor player gives
            // video_format_not_supported-player, matching the format of logFailureDetected.
            bundle.putString(FAILURE_SOURCE,
                    VIDEO_FORMAT_NOT_SUPPORTED + "-"
                            + originFor);
            mFirebaseAnalytics
                    .logEvent(FAILURE_DETECTED, bundle);
        }

    }

    /**
     * Gate for most log methods; returns true only when the build is not a debug build, the user's
     * stored setting allows analytics and the remote-config flag is true.
     */
    public boolean useAnalytics() {

        // Returns before any remote-config or app-state lookup, so debug builds never read those
        // settings here.
        if (TumblrFavoritesApplication.isDebugVerison()) {
            return false;
        }


        AppStateManager appStateManager = TumblrFavoritesApplication.getInstance().getAppStateManager();

        // The remote-config key name comes from a string resource, which is why the context is
        // kept.
        boolean settingsAnalytics = mRemoteConfig
                .getBoolean(mContext.getString(R.string.app_rc_use_analytics));

        // Both flags are already evaluated, so the non-short-circuit & gives the same result as
        // &&. For example, user setting true and remote flag false yields false.
        return appStateManager.getAnalytics() & settingsAnalytics;

    }

    /**
     * Overload that adds the product id to the purchase_error event.
     */
    public void logInAppPurchaseError(int purchaseErrorCode,
                                      String internalSku) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(PURCHASE_ERROR_CODE, purchaseErrorCode);
            bundle.putString(PURCHASE_PRODUCT_ID, internalSku);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_ERROR, bundle);
        }

    }

    /**
     * Fullest overload, adding the error reason text under the billing_service_error_reason key
     * that logInitInAppBillingService also uses.
     */
    public void logInAppPurchaseError(int purchaseErrorCode, String errorReason, String internalSku) {
        if (useAnalytics()) {

            Bundle bundle = new Bundle();
            bundle.putInt(PURCHASE_ERROR_CODE, purchaseErrorCode);
            bundle.putString(PARAM_BILLING_SERVICE_ERROR_REASON, errorReason);
            bundle.putString(PURCHASE_PRODUCT_ID, internalSku);

            mFirebaseAnalytics.logEvent(EVENT_PURCHASE_ERROR, bundle);
        }

    }
}
