/*
 * Holds one post's like record: its blog, id and media type, a like count, and a map of liker ids
 * set to true. The two-argument constructor starts the record for a first liker with a count of 1,
 * and toMap returns the five fields under their field names for writing.
 */
package com.garlenix.tumblrfavs.rtdb;

import com.google.firebase.database.Exclude;
import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.HashMap;
import java.util.Map;

public class LikedPost {
    public String blogName;
    public String mediaType;
    public int likeCount;
    public Map<String, Boolean> likers;
    public String postId;

    public LikedPost() {
        likers = new HashMap<>();
        likeCount = 0;
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("blogName", blogName);
        result.put("postId", postId);
        result.put("mediaType", mediaType);
        result.put("likeCount", likeCount);
        result.put("likers", likers);

        return result;
    }

    public LikedPost(UnitPost post, String likerId) {
        this.blogName = post.blogName;
        this.postId = String.valueOf(post.id);
        this.mediaType = post.getMediaType();
        likeCount = 1;
        likers = new HashMap<>();
        likers.put(likerId, true);
    }
}
