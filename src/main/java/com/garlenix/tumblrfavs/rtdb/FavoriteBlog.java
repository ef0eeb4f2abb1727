/*
 * Wraps one blog name for the realtime database, and the empty constructor and setter let its
 * object mapper fill it in.
 */
package com.garlenix.tumblrfavs.rtdb;

import com.garlenix.tumblrfavs.persistence.BlogElement;

public class FavoriteBlog {
    private String blogName;

    public FavoriteBlog() {
    }

    /**
     * Gives null, not an object, when the element or its name is null.
     */
    public static FavoriteBlog build(BlogElement blogElement) {
        if (blogElement != null && blogElement.name != null) {
            return new FavoriteBlog(blogElement.name);
        }
        return null;
    }

    public String getBlogName() {
        return blogName;
    }

    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    public FavoriteBlog(String blogName) {
        this.blogName = blogName;
    }
}
