// Stand-in for Google Play Billing's AcknowledgePurchaseParams: the purchase's token.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    /**
     * No getter here, unlike the library's getPurchaseToken.
     */
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
