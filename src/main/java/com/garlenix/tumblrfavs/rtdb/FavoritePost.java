/*
 * Holds a favourite photo post's blog name, photo URL and numeric id as a database-mapped bean,
 * with an empty constructor, getters and setters.
 */
package com.garlenix.tumblrfavs.rtdb;

public class FavoritePost {
    private String blogName;
    private String photoUrl;
    /**
     * Starts at 0 unless a constructor or the setter replaces it.
     */
    private Long postId = 0L;

    public FavoritePost() {
    }

    public String getBlogName() {
        return blogName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Long getPostId() {
        return postId;
    }

    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public FavoritePost(Long postId) {
        this.postId = postId;
    }
}
