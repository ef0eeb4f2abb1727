/*
 * A mutable description of one product as shown for sale. Only the product id is set at
 * construction, and the price, texts, image and flags are filled in later through setters.
 */
package com.garlenix.tumblrfavs.billing;

public class PurchaseItem {
    private String productId;
    private String price;
    private String title;
    private String description;
    private String detailedDescription;
    /**
     * Stays -1 until setImageResourceId is called, so callers should check the value before using
     * it as a resource id.
     */
    private int imageResourceId = -1;
    /**
     * A new item is buyable and not a subscription until setCanBuy or setSubscription changes
     * that.
     */
    private boolean canBuy = true;
    private boolean isSubscription = false;
    
    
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

    /**
     * Get the image resource id for this PurchaseItem.
     * 
     * @return the image resource id
     */
    public int getImageResourceId() {
	return imageResourceId;
    }

    public String getPrice() {
	return this.price;
    }

    public String getProductId() {
	return productId;
    }

    public String getTitle() {
	return this.title;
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


    public void setSubscription(boolean isSubscription) {
        this.isSubscription = isSubscription;
    }

    public void setTitle(String title) {
	this.title = title;
    }
}
