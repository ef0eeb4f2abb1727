package com.garlenix.tumblrfavs.activities;

import com.garlenix.tumblrfavs.interfaces.ISharingCallbacks;

/**
 * Clears sharing mode after data has loaded, but only when no gallery name is set.
 */
class LoaderCallback implements ISharingCallbacks.IDataLoaded  {

    final GalleryActivity activity;

    LoaderCallback(GalleryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dataLoaded() {
        if (activity.mGalleryName == null) {
            activity.mSharingMode = false;
        }
    }
}
