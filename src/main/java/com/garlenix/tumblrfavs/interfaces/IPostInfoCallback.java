/*
 * Callback delivering a blog's BlogElement together with its UnitPost list, or the exception when
 * loading post information fails.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.persistence.BlogElement;

import java.util.List;

public interface IPostInfoCallback {
    void postInfoLoaded(BlogElement element, List<UnitPost> posts);
    void loadPostInfoFailed(Exception e);
}
