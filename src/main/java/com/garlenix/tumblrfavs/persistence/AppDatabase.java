/*
 * Room database exposing four data-access objects, each built lazily by AppDatabase_Impl on first
 * request.
 */
package com.garlenix.tumblrfavs.persistence;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract AccountDao userDao();

    public abstract FavoriteDao favoriteDao();

    public abstract UserRequestCredentialsDao userRequestCredentialsDao();

    public abstract BlogElementDao blogElementDao();
}
