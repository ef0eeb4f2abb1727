package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.List;

/**
 * Like and unlike results carry the post's blog name and id, plus the liked list.
 */
public interface ILikedCallback {
    void likeOperationFailed(String blogName, long postId, int statusCode);
    void liked(String blogName, long postId, List<UnitPost> likedPosts);
    void disliked(String blogName, long postId, List<UnitPost> likedPosts);
}
