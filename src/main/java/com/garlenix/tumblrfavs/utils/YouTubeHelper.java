/*
 * Pulls a YouTube video id out of a URL with one regular expression.
 */
package com.garlenix.tumblrfavs.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeHelper {
    /**
     * Accepts youtube.com, youtube-nocookie.com and youtu.be, with v= anywhere in the watch query;
     * find takes the first match and ignores anything after the 11 characters.
     */
    private static final Pattern VIDEO_ID = Pattern.compile(
            "(?:youtube(?:-nocookie)?\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/)|youtu\\.be/)([\\w-]{11})");

    /**
     * Returns the 11-character video id of a watch, embed or short YouTube URL, or null.
     */
    public static String extractVideoIdFromUrl(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = VIDEO_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }
}
