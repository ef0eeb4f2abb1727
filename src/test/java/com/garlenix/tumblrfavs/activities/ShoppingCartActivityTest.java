/*
 * Opens the shopping cart screen and checks its single list card. With ads on, the card offers the
 * ad-free product at the price from the test billing product file, and buying it leaves ads on
 * because the purchase flow is cancelled. With ads already off, the card shows an empty-stock
 * title and hides its buy button. Both tests go through onlyItem, which builds the activity and
 * idles the main looper before reading the RecyclerView.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store with the billing stand-in: its product file prices the ad-free product, and every
 * purchase flow is cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest {
    private static View onlyItem() {
        ShoppingCartActivity activity = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // Idling lets work posted while the screen was set up fill the list; without it the
        // adapter may still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = activity.findViewById(R.id.shoppingItemsList);
        // Exactly one card in both states: the product while ads are on, the empty-stock notice
        // once they are off.
        assertEquals(1, items.getAdapter().getItemCount());
        return items.findViewHolderForAdapterPosition(0).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theAdFreeProductIsListedWithItsPriceAndBuyingItEndsUnpaidWithAdsOn() {
        View card = onlyItem();
        assertEquals(card.getContext().getString(R.string.purchasing_product_adfree), text(card, R.id.itemTitle));
        assertEquals("$1.99", text(card, R.id.itemPrice));   // src/test/resources/billing-products.json

        card.findViewById(R.id.itemBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The cancelled flow grants nothing, so the ads flag is still true.
        assertTrue(TumblrFavoritesApplication.getInstance().getAppStateManager().getSowAds());
    }

    @Test
    public void withAdsRemovedNothingIsOnOffer() {
        // Ads are switched off before the screen is built, as after a finished purchase, so the
        // screen opens with nothing to sell.
        TumblrFavoritesApplication.getInstance().getAppStateManager().setShowAds(false);
        View card = onlyItem();
        assertEquals(card.getContext().getString(R.string.purchasing_product_empty_stock), text(card, R.id.itemTitle));
        assertEquals(View.GONE, card.findViewById(R.id.itemBuy).getVisibility());
    }
}
