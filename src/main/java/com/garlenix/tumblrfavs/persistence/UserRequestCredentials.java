/*
 * Room entity for account_table holding one row per accountName with its OAuth token, verifier,
 * secret and key. build fills the four credential fields from a JSON object whose key names are
 * read from string resources through the application context.
 */
package com.garlenix.tumblrfavs.persistence;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(tableName = "account_table")
public class UserRequestCredentials {
    /**
     * build never sets this non-null primary key, so callers must assign it before inserting.
     */
    @PrimaryKey
    @ColumnInfo(name = "accountName")
    @NonNull
    public String accountName;

    @ColumnInfo(name = "oauthToken")
    public String oauthToken;

    @ColumnInfo(name = "oauthVerifier")
    public String oauthVerifier;

    @ColumnInfo(name = "secret")
    public String secret;

    @ColumnInfo(name = "key")
    public String key;


    /**
     * Any missing key makes getString throw, and the catch then returns null rather than a partly
     * filled object.
     */
    static public UserRequestCredentials build(JSONObject json) {
        try {
            UserRequestCredentials credentials = new UserRequestCredentials();
            credentials.key = json.getString(TumblrFavoritesApplication.getAppContext().getString(R.string.pref_value_tumblr_key));
            credentials.secret = json.getString(TumblrFavoritesApplication.getAppContext().getString(R.string.pref_value_tumblr_secret));
            credentials.oauthToken = json.getString(TumblrFavoritesApplication.getAppContext().getString(R.string.pref_value_oauth_token));
            credentials.oauthVerifier = json.getString(TumblrFavoritesApplication.getAppContext().getString(R.string.pref_value_oauth_verifier));
            return credentials;
        } catch (JSONException e) {
        }
        return null;


    }

}
