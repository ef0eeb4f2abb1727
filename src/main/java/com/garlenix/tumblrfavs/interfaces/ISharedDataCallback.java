/*
 * Callback invoked with a ShareData object once it is ready.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.share.ShareData;

public interface ISharedDataCallback {
    void onShareDataReady(ShareData data);
}
