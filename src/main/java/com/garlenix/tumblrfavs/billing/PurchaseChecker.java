/*
 * Links the shared BillingProcessor to the app's ad setting and to analytics logging. The
 * constructor gets the processor and builds a single handler, but no callbacks arrive until
 * listen() registers that handler. After initialization succeeds, the handler checks ownership of
 * the ad-free product and turns ads off or on to match. Buying the ad-free or test product hides
 * ads, and consuming either one shows them again. Errors and outcomes are sent to
 * FirebaseAnalyticsControl and Timber.
 */
package com.garlenix.tumblrfavs.billing;

import android.app.Activity;
import android.widget.Toast;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;

import timber.log.Timber;

import java.util.List;

public class PurchaseChecker {

    private static final String TAG = "PurchaseChecker";
    private BillingProcessor bp;
    private Activity mActivity;
    private AppStateManager mAppStateMgr;
    private BillingProcessor.IBillingHandler mBillingHandler;

    public PurchaseChecker(Activity activity) {
	bp = BillingProcessor.getInstance();
	mActivity = activity;
	mAppStateMgr = new AppStateManager(mActivity);
	initBillingHandler();
    }

    private void initBillingHandler() {
	mBillingHandler = new BillingProcessor.IBillingHandler() {

	    @Override
	    public void onBillingError(int errorCode, String reason,
		    String productId) {
		if (errorCode == BillingProcessor.BillingResponseCode.USER_CANCELED) {
		    Timber.i("User canceled purchasing of product "
			    + productId);
		    FirebaseAnalyticsControl.getInstance().logInAppPurchaseUserCanceled(productId);
		} else {
		    Timber.e("Purchasing of product " + productId
			    + " failed with error code=" + errorCode);
		    // The reason string from BillingProcessor is sent to analytics unchanged, next to the
		    // numeric code.
		    FirebaseAnalyticsControl.getInstance().logInAppPurchaseError(errorCode, reason, productId);
		}
	    }

	    @Override
	    public void onBillingInitializationError(int responseCode,
		    String reason) {
		Timber.e("Billing initialization failed with response code "
			+ responseCode);
		FirebaseAnalyticsControl.getInstance().logInitInAppBillingService(responseCode, reason);
	    }

	    @Override
	    public void onBillingInitializationSuccess() {
		Timber.d("Billing initialized ");
		FirebaseAnalyticsControl.getInstance().logInitInAppBillingService(BillingProcessor.BillingResponseCode.OK, BillingProcessor.ErrorReason.INIT_SUCCESS);
		String productId = AppProducts.getProductIdAdFree();

		// isPurchased runs a synchronous query of owned purchases on the thread delivering this
		// callback. A false result, including a failed signature check, turns ads on.
		if (bp.isPurchased(productId)) {
		    mAppStateMgr.setShowAds(false);
		} else {
		    mAppStateMgr.setShowAds(true);
		}
	    }

	    @Override
	    public void onProductConsumed(int responseCode, String productId) {
	        if (responseCode == BillingProcessor.BillingResponseCode.OK) {
		    Timber.d(TAG,
			    "Consumed  product " + productId);
		    if (productId.equals(AppProducts.getProductIdAdFree())) {
			// Consuming either the ad-free or the test product shows ads again; any other product
			// id leaves the setting alone.
			mAppStateMgr.setShowAds(true);
		    } else if (productId.equals(AppProducts.getProductIdTestPurchase())) {
			mAppStateMgr.setShowAds(true);
		    }
		} else {
		    // Failed consumptions are only sent to analytics; the ad setting stays as it was.
		    FirebaseAnalyticsControl.getInstance().logInAppConsumptionError(responseCode, productId);
		}
	    }

	    @Override
	    public void onProductPurchased(String productId) {
		if (productId.equals(AppProducts.getProductIdAdFree())) {
		    mAppStateMgr.setShowAds(false);
		} else if (productId.equals(AppProducts.getProductIdTestPurchase())) {
		    mAppStateMgr.setShowAds(false);
		}
		Timber.d(TAG,
			"Purchased product " + productId);
		FirebaseAnalyticsControl.getInstance().logInAppPurchaseSuccess(productId);
	    }

	    @Override
	    public void onPurchaseHistoryRestored(
		    List<InAppPurchase> purchasedProducts) {
		if (purchasedProducts != null) {
		    for (InAppPurchase purchase : purchasedProducts) {
			Timber.d("Owned Managed Product: "
				+ purchase.getProductId());
		    }
		}
	    }
	};
    }

    /**
     * Posts the toast to the UI thread so it can be called from billing callbacks; does nothing
     * when there is no activity.
     */
    private void showToast(final String text) {
	if (mActivity != null) {
	    mActivity.runOnUiThread(() -> {
		Toast.makeText(mActivity, text, Toast.LENGTH_LONG).show();
	    });
	}
    }

    /**
     * Must be called for this checker to receive any billing events; if the processor has already
     * finished setup, the initialization callbacks have passed and will not be delivered.
     */
    public void listen() {
	if (bp != null) {
	    bp.registerBillingHandler(mBillingHandler);
	}
    }
}
