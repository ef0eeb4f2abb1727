// Stand-in for Google Mobile Ads' AdSize: a banner 50 dp high across the screen.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Fixed at 50 dp here; the SDK's smart banner is 32, 50 or 90 dp by screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
