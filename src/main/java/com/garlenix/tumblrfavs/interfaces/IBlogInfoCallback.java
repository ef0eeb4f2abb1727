/*
 * Callback that delivers one BlogElement or a list of them, or the exception when loading blog
 * info fails.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public interface IBlogInfoCallback {
    void blogInfoLoaded(BlogElement element);
    void blogInfoLoaded(List<BlogElement> elements);
    void loadBlogInfoFailed(Exception e);
}
