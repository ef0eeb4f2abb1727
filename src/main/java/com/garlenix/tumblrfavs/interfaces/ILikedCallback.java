package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.List;

/**
 * Like and unlike results carry the post's reblog key and id, plus the liked list.
 */
public interface ILikedCallback {
    void likeOperationFailed(String reblogKey, long postId, int statusCode);
    void liked(String reblogKey, long postId, List<UnitPost> likedPosts);
    void disliked(String reblogKey, long postId, List<UnitPost> likedPosts);
}
