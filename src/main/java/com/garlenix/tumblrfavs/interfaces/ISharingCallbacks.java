/*
 * Sharing contract: share takes an untyped data object tagged by SHARE_DATA_TYPE, onShareDataReady
 * receives a ShareData, and IDataLoaded is an argument-free completion signal.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.share.ShareData;

public interface ISharingCallbacks {
    enum SHARE_DATA_TYPE {
        BLOG,
        PHOTO,
        VIDEO,
        UNKNOWN
    }

    interface IDataLoaded {
        void dataLoaded();
    }

    void share(SHARE_DATA_TYPE type, Object data);
    void onShareDataReady(ShareData data);
}
