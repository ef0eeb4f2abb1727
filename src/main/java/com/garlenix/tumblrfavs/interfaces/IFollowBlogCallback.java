/*
 * Callback reporting a finished follow action, with an addedToBlogs flag and the BlogElement, or
 * the failure exception.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.persistence.BlogElement;

public interface IFollowBlogCallback {
    void followActionFinished(boolean addedToBlogs, BlogElement blog);
    void followActionFailed(Exception e);
}
