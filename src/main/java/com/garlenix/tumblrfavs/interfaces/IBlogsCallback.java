/*
 * Callback receiving the full BlogElement list on refresh, or the exception when loading blogs
 * fails.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public interface IBlogsCallback {
    void refreshBlogs(List<BlogElement> allBlogs);
    void loadBlogsFailed(Exception e);
}
