/*
 * Declares storage operations for an account's Favorite rows: listing and counting them, finding
 * one by blog, post id and position, inserting, updating and deleting one or all, and
 * updateFriendsPositions, which takes an account and an int offset.
 */
package com.garlenix.tumblrfavs.persistence;

import java.util.List;

public interface FavoriteDao {
    List<Favorite> getAllFavorites(String accountName);

    int getFavoritesCounter(String accountName);

    Favorite getFavorite(String accountName, String blogName, long postId, int position);

    void insert(Favorite fav);

    void insertAll(Favorite... favs);

    void delete(Favorite fav);

    void deleteFavorites(String accountName);

    void deleteFavorite(String accountName, String blogName, long postId);

    void update(Favorite favorite);

    void updateFriendsPositions(String accountName, int offset);
}
