/*
 * Identity key for a UnitPost, used where posts must compare equal by reblog key alone. getPostKey
 * builds it from the post's reblog_key; equals, hashCode and toString read only mReblogKey, so
 * mBlogName never affects equality or hashing.
 */
package com.garlenix.tumblrfavs.models;

import java.util.Objects;

public class PostKey {
    /**
     * Only the two-argument constructor sets this field, and getPostKey does not use that
     * constructor, so keys built here leave it null.
     */
    private String mBlogName;
    private String mReblogKey;

    private PostKey() {}

    /**
     * Two different posts that share a reblog_key produce equal keys and therefore collide in
     * hash-based sets and maps.
     */
    public static PostKey getPostKey(UnitPost p) {
        return new PostKey(p.reblog_key);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PostKey)) {
            return false;
        }

        PostKey otherID = (PostKey) obj;

        return mReblogKey.equals(otherID.mReblogKey);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null reblog key, consistent with the field equals
        // compares.
        return Objects.hashCode(mReblogKey);
    }

    @Override
    public String toString() {
        return "[mReblogKey=" + mReblogKey + "]";
    }

    private PostKey(String blogName, String reblogKey) {
        mBlogName = blogName;
        mReblogKey = reblogKey;
    }

    private PostKey(String reblogKey) {
        mReblogKey = reblogKey;
    }
}
