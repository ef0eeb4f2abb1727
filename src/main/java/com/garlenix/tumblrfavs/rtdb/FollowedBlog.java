/*
 * Holds a followed blog's name, a follower count and a map of follower ids set to true. The
 * two-argument constructor seeds one follower with a count of 1, and toMap returns the fields
 * keyed by their names.
 */
package com.garlenix.tumblrfavs.rtdb;

import com.google.firebase.database.Exclude;

import java.util.HashMap;
import java.util.Map;

public class FollowedBlog {
    public String name;
    public int followerCount;
    public Map<String, Boolean> followers;

    public FollowedBlog() {
        followerCount = 0;
        followers = new HashMap<>();
    }

    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("name", name);
        result.put("followerCount", followerCount);
        result.put("followers", followers);

        return result;
    }

    public FollowedBlog(String blogName, String followerId) {
        followers = new HashMap<>();
        this.name = blogName;
        this.followerCount = 1;
        followers.put(followerId, true);
    }
}
