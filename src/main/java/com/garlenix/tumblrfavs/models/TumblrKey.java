/*
 * Parcelable record of one API key: an id, app name and icon URL, the key and secret, and a
 * rate-limited flag. build fills only key and secret from a JSONObject, and every other field is
 * set through setters. writeToParcel and the Parcel constructor must keep the same field order,
 * ending with the flag written as one byte, or fields would be read into the wrong slots.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TumblrKey implements Parcelable {
    private String id;
    private String appName;
    private String appIconUrl;
    private String key;
    private String secret;
    /**
     * Starts false and is never set by build, so only setRateLimited or a Parcel can mark a key as
     * limited.
     */
    private boolean rateLimited = false;

    /**
     * Android rebuilds a TumblrKey from a Parcel through this public static CREATOR, which calls
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<TumblrKey> CREATOR = new Parcelable.Creator<TumblrKey>() {
        public TumblrKey createFromParcel(Parcel in) {
            return new TumblrKey(in);
        }

        public TumblrKey[] newArray(int size) {
            return new TumblrKey[size];
        }
    };

    /**
     * getString throws JSONException when "key" or "secret" is absent, so such an object yields
     * null rather than a half-filled key, and callers must check for null. The id, name and icon
     * fields stay null here.
     */
    public static TumblrKey build(JSONObject object) {
        try {
            TumblrKey element = new TumblrKey();
            element.setKey(object.getString("key"));
            element.setSecret(object.getString("secret"));
            return element;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isRateLimited() {
        return rateLimited;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setRateLimited(boolean limited) {
        rateLimited = limited;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.appName);
        dest.writeString(this.appIconUrl);
        dest.writeString(this.key);
        dest.writeString(this.secret);
        // The boolean becomes one byte, 1 for true and 0 for false.
        dest.writeByte(this.rateLimited ? (byte) 1 : (byte) 0);
    }

    public TumblrKey() {
    }

    /**
     * Reads strings in the exact order writeToParcel wrote them; any nonzero final byte restores
     * rateLimited as true.
     */
    protected TumblrKey(Parcel in) {
        this.id = in.readString();
        this.appName = in.readString();
        this.appIconUrl = in.readString();
        this.key = in.readString();
        this.secret = in.readString();
        this.rateLimited = in.readByte() != 0;
    }
}
