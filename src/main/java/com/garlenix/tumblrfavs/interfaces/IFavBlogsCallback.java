/*
 * Callback receiving the loaded FavoriteBlog list; it declares no failure method.
 */
package com.garlenix.tumblrfavs.interfaces;

import com.garlenix.tumblrfavs.rtdb.FavoriteBlog;

import java.util.List;

public interface IFavBlogsCallback {
    void favoriteBlogsLoaded(List<FavoriteBlog> blogs);
}
