/*
 * Wraps the Play Billing client as one lazily created, app-wide instance and passes every billing
 * result to the registered IBillingHandler objects. Building the instance starts the connection at
 * once; when setup succeeds, initProducts asks for product details asynchronously (filling
 * mSkuList and mSkuMap), and initPurchases then synchronously loads owned in-app purchases into
 * mPurchaseMap and mInAppPurchases. purchase() records the requested product in mCurrentPurchaseId
 * before launching the flow, and onPurchasesUpdated hands results to handlePurchases, which
 * accepts only purchases of that product. consumePurchase relies on the purchase token cached in
 * mPurchaseMap. Handlers registered after setup finishes miss the initialization callbacks.
 */
package com.garlenix.tumblrfavs.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class used to take care of Google billing.
 *
 */
public class BillingProcessor implements PurchasesUpdatedListener {

    /**
     * These constants are compared directly with BillingResult.getResponseCode(), so they must
     * keep the billing library's numbering.
     */
    public interface BillingResponseCode {
	int OK = 0;
	int USER_CANCELED = 1;
	int BILLING_UNAVAILABLE = 3;
	int ITEM_UNAVAILABLE = 4;
	int DEVELOPER_ERROR = 5;
	int ERROR = 6;
	int ITEM_ALREADY_OWNED = 7;
	int ITEM_NOT_OWNED = 8;
	int SERVICE_DISCONNECTED = -1;
	int FEATURE_NOT_SUPPORTED = -2;
	int SERVICE_TIMEOUT = -3;
	int SERVICE_UNAVAILABLE = 2;
    }

    /**
     * Reason strings passed to handler callbacks; INIT_SUCCESS is not sent by this class but is
     * used by listeners when reporting a successful initialization.
     */
    public interface ErrorReason {
	public static final String UNKNOWN_ERROR = "UnknownError";
	public static final String INVALID_SIGNATURE = "InvalidSignature";
	public static final String INIT_PRODUCTS_FAILED = "InitProductsFailed";
	public static final String BILLING_SETUP_FAILED = "BillingSetupFailed";
	public static final String INIT_SUCCESS = "InitSuccess";
    }

    /**
     * Each callback is called on every registered handler, in the order the handlers were
     * registered.
     */
    public interface IBillingHandler {
	public void onProductPurchased(String productId);

	public void onPurchaseHistoryRestored(
		List<InAppPurchase> purchasedProducts);

	public void onBillingError(int errorCode, String reason,
		String productId);

	public void onBillingInitializationSuccess();

	public void onBillingInitializationError(int responseCode,
		String reason);

	public void onProductConsumed(int responseCode, String productId);
    }

    private static final String TAG = "BillingProcessor";

    private static BillingProcessor INSTANCE;

    /**
     * Sentinel for "no purchase flow pending"; no real product id is expected to equal it, so
     * handlePurchases ignores every purchase while it is set.
     */
    private static final String PURCHASE_ID_NOT_SET = "purchase_id_not_set";
    
    private Context mContext;

    private BillingClient mBillingClient;

    /**
     * Set to true on successful setup and to false on disconnect or setup failure; isInitialized
     * can also raise it when the client reports ready.
     */
    private boolean mBillingServiceConnected;

    private final String mLicenseKey;

    private final String mMerchantId;
    
    /**
     * Product of the flow most recently launched by purchase(); cleared again at the start of
     * purchase() and at the end of onPurchasesUpdated.
     */
    private String mCurrentPurchaseId = PURCHASE_ID_NOT_SET;

    private final List<com.android.billingclient.api.SkuDetails> mSkuList = new ArrayList<>();

    /**
     * Keyed by SKU so purchase() and getPurchaseListingDetails can find details by product id.
     */
    private final Map<String, com.android.billingclient.api.SkuDetails> mSkuMap = new HashMap<>();

    private final List<InAppPurchase> mInAppPurchases = new ArrayList<>();

    /**
     * Keyed by the purchase's first SKU; holds the Purchase whose token consumePurchase needs, and
     * loses the entry once consumption succeeds.
     */
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    private List<IBillingHandler> mSubscribedBillingHandlers = new ArrayList<>();

    /**
     * Runs a synchronous query for owned in-app purchases, caching only SKUs not already in
     * mPurchaseMap, so repeated calls add no duplicate list entries. It returns the full queried
     * list, including already-known items, or null when the list is null.
     */
    private List<Purchase> fetchInAppPurchases() {
	Purchase.PurchasesResult purchasesResult = mBillingClient
		.queryPurchases("inapp");

	if (purchasesResult.getPurchasesList() != null) {
	    for (Purchase purchase : purchasesResult.getPurchasesList()) {
		if (!mPurchaseMap.containsKey(purchase.getSkus().get(0))) {
		    mPurchaseMap.put(purchase.getSkus().get(0), purchase);
		    mInAppPurchases.add(new InAppPurchase(purchase.getSkus().get(0),
			    purchase.getPurchaseToken()));
		}
	    }
	    return purchasesResult.getPurchasesList();
	}

	return null;

    }

    /**
     * Queries owned subscriptions synchronously and returns the list, or null; unlike
     * fetchInAppPurchases it leaves the caches untouched.
     */
    private List<Purchase> fetchSubscriptions() {
	List<Purchase> subscriptions = null;
	Purchase.PurchasesResult purchasesResult = mBillingClient
		.queryPurchases("subs");

	if (purchasesResult.getPurchasesList() != null) {
	    subscriptions = purchasesResult.getPurchasesList();
	    return subscriptions;
	}
	return null;
    }

    public static BillingProcessor getInstance() {
	if (INSTANCE == null) {
	    INSTANCE = new BillingProcessor(TumblrFavoritesApplication.getAppContext(),
		    "YOUR_LICENSE_KEY", 
		    "YOUR_MERCHANT_ID", 
		    AppProducts.getProductIds());
	}

	return INSTANCE;
    }

    /**
     * Calling initialize here means the first getInstance call already starts the asynchronous
     * connection.
     */
    private BillingProcessor(Context context, String licenseKey,
	    String merchantId, String[] productIds) {
	mLicenseKey = licenseKey;
	mMerchantId = merchantId;
	mContext = context;
	initialize(productIds);
    }

    private String getLicenseKey() {
	return mLicenseKey;
    }

    private String getMerchantId() {
	return mLicenseKey;
    }

    /**
     * responseCode is used only when reporting an invalid signature. Purchases for another SKU, or
     * in any state other than purchased (for example pending), are skipped without any callback.
     */
    private void handlePurchases(int responseCode, final List<Purchase> purchases) {
	for (Purchase purchase : purchases) {
	    // check if the purchase belongs to the product
	    // we have made the request for in order to avoid
	    // cheating
	    if (mCurrentPurchaseId.equals(purchase.getSkus().get(0))) {
		// check if the purchase is complete (state 1 = purchased)
		if (purchase.getPurchaseState() == 1) {
		    final String productId = purchase.getSkus().get(0);
		    // verify the signature
		    // to avoid tampering
		    String signature = purchase.getSignature();

		    if (verifyPurchaseSignature(productId, purchase.getOriginalJson(),
			    signature)) {
			// if the purchase hasn't been
			// acknowledged yet
			if (!purchase.isAcknowledged()) {
			    AcknowledgePurchaseParams aknparams = AcknowledgePurchaseParams
				    .newBuilder().setPurchaseToken(purchase.getPurchaseToken())
				    .build();
			    mBillingClient.acknowledgePurchase(aknparams,
				    br -> {
					    // Storing the purchase here gives consumePurchase the token it needs.
					    mPurchaseMap.put(purchase.getSkus().get(0), purchase);
					    for (IBillingHandler h : mSubscribedBillingHandlers) {
						h.onProductPurchased(productId);
					    }
					});

			} else {
			    // if the purchase has already
			    // been acknowledged
			    mPurchaseMap.put(purchase.getSkus().get(0), purchase);
			    for (IBillingHandler h : mSubscribedBillingHandlers) {
				h.onProductPurchased(productId);
			    }
			}
			// Skips the invalid-signature report below once the purchase has been verified.
			continue;
		    }
		    // if the purchase cannot be verified
		    Timber.e(TAG,
			    "Public key signature doesn't match!");
		    for (IBillingHandler h : mSubscribedBillingHandlers) {
			h.onBillingError(responseCode,
				ErrorReason.INVALID_SIGNATURE, productId);
		    }
		}
	    }
	}
    }

    /**
     * Does nothing unless setup has succeeded. Handlers are told initialization succeeded even
     * when the response holds no details, and in that case purchase() will not launch a flow for
     * those products.
     */
    private void initProducts(final String[] productIds) {
	if (mBillingServiceConnected) {
	    List<String> skuList = new ArrayList<>();
            for (String id : productIds) {
	    	skuList.add(id);
	    }

	    SkuDetailsParams.Builder params = SkuDetailsParams
		    .newBuilder();

	    params.setSkusList(skuList)
		    .setType("inapp");

	    mBillingClient.querySkuDetailsAsync(params.build(),
		    new SkuDetailsResponseListener() {

			@Override
			public void onSkuDetailsResponse(BillingResult result,
				List<com.android.billingclient.api.SkuDetails> skuList) {
			    if (result.getResponseCode() == BillingResponseCode.OK) {
				if (skuList != null && skuList.size() > 0) {
				    mSkuList.addAll(skuList);
				    // Walks the whole accumulated list rather than only the new details;
				    // re-putting is harmless because entries are keyed by SKU.
				    for (com.android.billingclient.api.SkuDetails details : mSkuList) {
					mSkuMap.put(details.getSku(), details);
				    }
				}
				for (IBillingHandler h : mSubscribedBillingHandlers) {
				    h.onBillingInitializationSuccess();
				}
			    } else {
				for (IBillingHandler h : mSubscribedBillingHandlers) {
				    h.onBillingInitializationError(
					    result.getResponseCode(),
					    ErrorReason.INIT_PRODUCTS_FAILED);
				}
			    }
			}

		    });
	}
    }

    /**
     * Because initProducts only starts an asynchronous query, this usually runs before details
     * arrive, so onPurchaseHistoryRestored normally fires before onBillingInitializationSuccess.
     */
    private void initPurchases() {
	fetchInAppPurchases();
	for (IBillingHandler h : mSubscribedBillingHandlers) {
	    h.onPurchaseHistoryRestored(mInAppPurchases);
	}
    }

    private void initialize(final String[] productIds) {
	mBillingClient = BillingClient
		.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
	mBillingClient.startConnection(new BillingClientStateListener() {

	    @Override
	    public void onBillingServiceDisconnected() {
		mBillingServiceConnected = false;
	    }

	    @Override
	    public void onBillingSetupFinished(BillingResult result) {
		if (result.getResponseCode() == BillingResponseCode.OK) {
		    mBillingServiceConnected = true;
		    initProducts(productIds);
		    initPurchases();
		} else {
		    mBillingServiceConnected = false;
		    for (IBillingHandler h : mSubscribedBillingHandlers) {
			h.onBillingInitializationError(result.getResponseCode(),
				ErrorReason.BILLING_SETUP_FAILED);
		    }
		}
	    }
	});
    }

    /**
     * Returns false when the license key is empty or when Security throws; otherwise it returns
     * Security.verifyPurchase's result.
     */
    private boolean verifyPurchaseSignature(final String productId,
	    final String signedData, final String signature) {
	try {
	    if (!TextUtils.isEmpty(getLicenseKey())) {
		return Security.verifyPurchase(productId, getLicenseKey(),
			signedData, signature);
	    }
	    return false;
	} catch (Exception e) {
	    return false;
	}
    }

    public void consumePurchase(final String productId) {
	// When the client is not ready or the product has no cached purchase, nothing is sent and no
	// handler hears about it.
	if (isInitialized() && mPurchaseMap.containsKey(productId)) {

	    ConsumeParams consParams = ConsumeParams
		    .newBuilder().setPurchaseToken(mPurchaseMap.get(productId).getPurchaseToken())
		    .build();
	    mBillingClient.consumeAsync(consParams,
		    (br, purchaseToken) -> {
			int responseCode = br.getResponseCode();
			if (responseCode == BillingResponseCode.OK) {
			    // Only the map entry is removed, so getInAppPurchases still lists the product
			    // after it has been consumed.
			    mPurchaseMap.remove(productId);
			} else {
			    Timber.e(TAG, "Error occurred when consuming product " + purchaseToken + " with response-code: " + responseCode);
			}
			for (IBillingHandler h : mSubscribedBillingHandlers) {
			    h.onProductConsumed(responseCode, productId);
			}
		    });
	}
    }

    public void disconnect() {
	mBillingClient.endConnection();
    }

    /**
     * Returns the live internal list, so callers see entries that later queries add.
     */
    public List<InAppPurchase> getInAppPurchases() {
	return mInAppPurchases;
    }

    /**
     * Returns null for unknown ids and until the product-details response has arrived; each call
     * wraps the details in a new object.
     */
    public SkuDetails getPurchaseListingDetails(String productId) {
	if (mSkuMap.containsKey(productId)) {
	    return SkuDetails.build(mSkuMap.get(productId));
	}
	return null;
    }

    /**
     * The flag is only ever raised here, never cleared; it comes back false only through the
     * connection callbacks.
     */
    public boolean isInitialized() {
	if (mBillingClient != null && mBillingClient.isReady()) {
	    mBillingServiceConnected = true;
	}
	return mBillingServiceConnected;
    }

    /**
     * Each call runs a fresh synchronous query, which also adds any new purchases to the caches.
     * It returns true only for a purchased-state item with a valid signature, so with an empty
     * license key it returns false.
     */
    public boolean isPurchased(String productId) {
	List<Purchase> purchases = fetchInAppPurchases();
	if (purchases != null) {
	    for (Purchase purchase : purchases) {
		if (purchase.getSkus().get(0).equals(productId)
			&& purchase.getPurchaseState() == 1
			&& verifyPurchaseSignature(productId, purchase.getOriginalJson(),
				purchase.getSignature())) {
		    return true;
		}
	    }
	}
	return false;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result,
	    List<Purchase> purchases) {
	if (result.getResponseCode() == BillingResponseCode.OK) {

	    handlePurchases(result.getResponseCode(), purchases);

	} else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {

	    // An already-owned error carries no purchase list, so owned purchases are queried again;
	    // only one matching mCurrentPurchaseId gets through handlePurchases.
	    List<Purchase> ownedPurchases = fetchInAppPurchases();
	    if (ownedPurchases != null) {
		handlePurchases(result.getResponseCode(), ownedPurchases);
	    }

	} else if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) {

	    Timber.i("User canceled purchasing of product " + mCurrentPurchaseId);

	} else {
	    for (IBillingHandler h : mSubscribedBillingHandlers) {
		h.onBillingError(result.getResponseCode(),
			ErrorReason.UNKNOWN_ERROR, mCurrentPurchaseId);
	    }
	}
	// reset
	mCurrentPurchaseId = PURCHASE_ID_NOT_SET;
    }

    /**
     * Does nothing, and calls no handler, unless the client is ready and details for productId are
     * cached. For example, a call made before the product query answers finds mSkuMap empty and
     * launches no flow.
     */
    public void purchase(Activity activity, String productId) {
	mCurrentPurchaseId = PURCHASE_ID_NOT_SET;
	if (mBillingClient != null && mBillingClient.isReady()) {
	    com.android.billingclient.api.SkuDetails skuDetails = mSkuMap.get(productId);
	    if (skuDetails != null) {
		BillingFlowParams flowParams = BillingFlowParams
			.newBuilder().setSkuDetails(skuDetails).build();
		mCurrentPurchaseId = productId;
		// The launch result is discarded; the outcome arrives later through onPurchasesUpdated.
		mBillingClient.launchBillingFlow(activity, flowParams).getResponseCode();
	    }
	}
    }
    
    /**
     * Duplicates are not checked, so a handler registered twice is called twice per event;
     * unregister removes only one occurrence.
     */
    public void registerBillingHandler(IBillingHandler billingHandler) {
	if (billingHandler != null) {
	    mSubscribedBillingHandlers.add(billingHandler);
	} 
    }
    
    public void unregisterBillingHandler(IBillingHandler billingHandler) {
	if (billingHandler != null) {
	    mSubscribedBillingHandlers.remove(billingHandler);
	} 
    }
}
