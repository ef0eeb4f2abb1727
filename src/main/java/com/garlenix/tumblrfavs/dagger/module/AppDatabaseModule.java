package com.garlenix.tumblrfavs.dagger.module;

import android.content.Context;

import androidx.room.Room;

import com.garlenix.tumblrfavs.dagger.scope.TumblrFavoritesApplicationScope;
import com.garlenix.tumblrfavs.persistence.AppDatabase;

import dagger.Provides;

/**
 * Instructs Dagger how to generate the {@link AppDatabase} singleton.
 */
@dagger.Module(includes = {ContextModule.class})
public class AppDatabaseModule {
    /**
     * Builds the database as needed
     * @param context {@link Context} dependency
     * @return the {@link AppDatabase} singleton
     */
    @Provides
    @TumblrFavoritesApplicationScope
    AppDatabase getAppDatabase(Context context) {
        // Application-scoped, so within one component this runs once and every consumer shares the
        // resulting AppDatabase.
        return Room.databaseBuilder(context, AppDatabase.class, "tumblr-explorer").build();
    }
}
