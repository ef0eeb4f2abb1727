/*
 * Holds one post's download record for the realtime database: its blog, id and media type, a
 * count, and a map of downloader ids set to true. The two-argument constructor starts a record for
 * a first downloader, and toMap returns the five fields under their names.
 */
package com.garlenix.tumblrfavs.rtdb;

import com.google.firebase.database.Exclude;
import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.HashMap;
import java.util.Map;

public class DownloadedPost {
    public String blogName;
    public String mediaType;
    public int downloadCount;
    public Map<String, Boolean> downloaders;
    public String postId;

    public DownloadedPost() {
        downloaders = new HashMap<>();
        downloadCount = 0;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("blogName", blogName);
        result.put("postId", postId);
        result.put("mediaType", mediaType);
        result.put("downloadCount", downloadCount);
        result.put("downloaders", downloaders);

        return result;
    }

    public DownloadedPost(UnitPost post, String downloaderId) {
        this.blogName = post.blogName;
        // The numeric id is stored as its decimal string, so id 12345 becomes "12345".
        this.postId = String.valueOf(post.id);
        this.mediaType = post.getMediaType();
        downloadCount = 1;
        downloaders = new HashMap<>();
        downloaders.put(downloaderId, true);
    }
}
