/*
 * Thin helpers over Environment's external storage state and the commons-io file copy.
 */
package com.garlenix.tumblrfavs.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static boolean isExternalStorageWritable() {
        // Writable only when fully mounted; a read-only mount counts as readable but not writable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static void copyFile(File src, File dst) throws IOException {
        // With false, the destination's modification date is not copied from the source.
        org.apache.commons.io.FileUtils.copyFile(src, dst, false);
    }
}
