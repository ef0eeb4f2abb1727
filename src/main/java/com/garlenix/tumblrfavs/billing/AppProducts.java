package com.garlenix.tumblrfavs.billing;

/**
 *
 * Class to configure products available for purchase.
 *
 */
public class AppProducts {
    public static final String PRODUCT_ID_TEST_PURCHASE = "android.test.purchased";
    public static final String PRODUCT_ID_AD_FREE = "addfree_tumblr_explorer";

    public static String getProductIdTestPurchase() {
        return PRODUCT_ID_TEST_PURCHASE;
    }

    public static String getProductIdAdFree() {
        return PRODUCT_ID_AD_FREE;
    }

    /**
     * Get list of available product IDs.
     *
     * @return product IDs.
     */
    public static String [] getProductIds() {
        // Only the ad-free id is queried. The test id never gets details, so purchase() won't
        // start a flow for it.
        return new String[] {PRODUCT_ID_AD_FREE };
    }
}
