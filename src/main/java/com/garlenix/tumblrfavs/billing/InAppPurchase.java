/*
 * An immutable pair of a product id and its purchase token, built by BillingProcessor for each
 * owned in-app purchase it first sees.
 */
package com.garlenix.tumblrfavs.billing;

public class InAppPurchase {
    private final String productId;
    private final String purchaseToken;

    public InAppPurchase(String productId, String purchaseToken) {
	this.productId = productId;
	this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
	return productId;
    }
    
    public String getPurchaseToken() {
	return purchaseToken;
    }
}
