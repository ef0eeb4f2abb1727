package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.utils.PermissionChecker;

import java.io.File;

/**
 * Told how a download ended, and supplies a PermissionChecker to the downloader.
 */
public interface IDownloaderCallback {
    /**
     * Callback for success download event.
     * @param uri the downloaded file
     */
    void downloadSuccess(File uri);

    /**
     * Callback for error download event.
     */
    void downloadError(Constants.DOWNLOAD_ERROR_TYPE errorCode);

    PermissionChecker getPermissionChecker();
}
