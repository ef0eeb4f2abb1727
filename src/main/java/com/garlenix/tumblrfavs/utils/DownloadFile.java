/*
 * Copies the URL in urls[0] into mDestFilePath with commons-io on a background thread, then
 * reports on the main thread. Any exception, including a malformed URL or no argument at all,
 * yields null and so a failure report.
 */
package com.garlenix.tumblrfavs.utils;

import android.os.AsyncTask;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.interfaces.IDownloaderCallback;

import java.io.File;
import java.net.URL;

/**
 * Downloads its URL into the given file and reports the file, or DOWNLOAD_FAILED.
 */
public class DownloadFile extends AsyncTask<String, Void, File> {
    private final String mDestFilePath;
    private final IDownloaderCallback mCallback;

    public DownloadFile(String destFilePath, IDownloaderCallback callback) {
        mDestFilePath = destFilePath;
        mCallback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            File file = new File(mDestFilePath);
            // commons-io creates missing parent directories and overwrites an existing file at
            // this path.
            org.apache.commons.io.FileUtils.copyURLToFile(new URL(urls[0]), file);
            return file;
        } catch (Exception e) {
            // The exception is dropped; the callback learns only the error type.
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            mCallback.downloadSuccess(file);
        } else {
            mCallback.downloadError(Constants.DOWNLOAD_ERROR_TYPE.DOWNLOAD_FAILED);
        }
    }
}
