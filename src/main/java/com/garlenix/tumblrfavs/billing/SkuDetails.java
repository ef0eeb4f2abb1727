/*
 * A read-only wrapper around the billing library's product details, created only through build()
 * because the constructor is private. Each getter passes straight through to the wrapped object,
 * and getProductId returns its SKU.
 */
package com.garlenix.tumblrfavs.billing;

public class SkuDetails {
    private final com.android.billingclient.api.SkuDetails origSkuDetails;

    private SkuDetails(com.android.billingclient.api.SkuDetails origSkuDetails) {
        this.origSkuDetails = origSkuDetails;
    }

    public String getDescription() {
        return origSkuDetails.getDescription();
    }

    public com.android.billingclient.api.SkuDetails getOrigSkuDetails() {
        return this.origSkuDetails;
    }

    public String getPrice() {
        return origSkuDetails.getPrice();
    }

    public String getPriceCurrencyCode() {
        return origSkuDetails.getPriceCurrencyCode();
    }

    public String getProductId() {
        return origSkuDetails.getSku();
    }

    public String getTitle() {
        return origSkuDetails.getTitle();
    }

    public String getType() {
        return origSkuDetails.getType();
    }

    /**
     * Wraps the given details without checking them, so passing null only fails later, when a
     * getter is called.
     */
    public static SkuDetails build(com.android.billingclient.api.SkuDetails skuDetails) {
        return new SkuDetails(skuDetails);
    }
}
