/*
 * Callback receiving the loaded FavoritePost list, which also hands an AppCompatActivity to its
 * caller through getActivity.
 */
package com.garlenix.tumblrfavs.interfaces;

import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.rtdb.FavoritePost;

import java.util.List;

public interface IFavPostsCallback {
    AppCompatActivity getActivity();
    void favoritePostsLoaded(List<FavoritePost> posts);
}
