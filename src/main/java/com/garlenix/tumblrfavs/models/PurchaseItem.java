/*
 * Mutable holder for one purchasable product, keyed by the product id given to its only
 * constructor; every other field is set afterwards through setters. Until a setter runs, the item
 * is purchasable, not a subscription, has imageResourceId -1, and its text fields and price are
 * null.
 */
package com.garlenix.tumblrfavs.models;

public class PurchaseItem {
    /**
     * Has no setter, so the product id given at construction stays fixed for the item's lifetime.
     */
    private String productId;
    private String description;
    private String detailedDescription;

    /**
     * The price is kept as a String, so it carries whatever formatting the caller set; no numeric
     * value is kept.
     */
    private String price;
    private String title;

    /**
     * Starts true, so a new item counts as purchasable until setCanBuy(false) is called.
     */
    private boolean canBuy = true;
    private boolean isSubscription = false;

    /**
     * The default of -1 marks that no image resource has been set; readers can test for it before
     * using the id.
     */
    private int imageResourceId = -1;

    public PurchaseItem(String productId) {
        this.productId = productId;
    }

    public boolean canBuy() {
        return canBuy;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailedDescription() {
        return detailedDescription;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSubscription() {
        return isSubscription;
    }

    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailedDescription(String detailedDescription) {
        this.detailedDescription = detailedDescription;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSubscription(boolean subscription) {
        isSubscription = subscription;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
