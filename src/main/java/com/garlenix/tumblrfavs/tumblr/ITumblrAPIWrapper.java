/*
 * Declares the asynchronous Tumblr loading operations (blog info for one or several blogs, a page
 * of posts by offset, limit and tag, or a single post), each reporting results through a callback.
 */
package com.garlenix.tumblrfavs.tumblr;

import com.garlenix.tumblrfavs.interfaces.IBlogInfoCallback;
import com.garlenix.tumblrfavs.interfaces.IPostInfoCallback;

public interface ITumblrAPIWrapper {
    void loadBlogInfo(String blogName, IBlogInfoCallback callback);
    void loadBlogsInfo(String[] blogNames, IBlogInfoCallback callback, boolean allRequired);
    void loadBlogPosts(String blogName, int offset, int limit, String tag, IPostInfoCallback callback);
    void loadBlogPost(String blogName, long postId, IPostInfoCallback callback);
}
