package com.garlenix.tumblrfavs.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingProcessorTest {
    @Test
    public void withoutPlayServicesNothingIsPurchased() {
        BillingProcessor billing = BillingProcessor.getInstance();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(billing.isInitialized());
        assertFalse(billing.isPurchased(AppProducts.getProductIdAdFree()));
        assertTrue(billing.getInAppPurchases().isEmpty());
    }
}
