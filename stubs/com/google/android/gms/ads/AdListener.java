// Stand-in for Google Mobile Ads' AdListener: a banner's events.
package com.google.android.gms.ads;

public abstract class AdListener {
    /**
     * Only onAdLoaded exists here; the SDK's AdListener also has failure and click callbacks.
     */
    public void onAdLoaded() {
    }
}
