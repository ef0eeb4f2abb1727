/*
 * Photo post model: a UnitPost plus exactly one UnitPhoto, built from a jumblr PhotoPost and
 * Photo, from JSON, or from a Parcel. The JSON constructor has two paths chosen by RESPONSE_TYPE.
 * API_SVC reads a nested original_size object and an alt_sizes array with explicit dimensions; any
 * other type reads flat photo-url-N keys and derives heights from an assumed aspect ratio. Both
 * paths fill the photo only when the element's "type" equals Constants.TYPE_PHOTO. Parcel writing
 * appends the photo after the superclass fields, and the Parcel constructor reads it back in that
 * order.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.tumblr.jumblr.types.Photo;
import com.tumblr.jumblr.types.PhotoPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitPhotoPost extends UnitPost implements Parcelable {
    /**
     * Android uses this CREATOR to rebuild a UnitPhotoPost, not a plain UnitPost, from a Parcel.
     */
    public static final Parcelable.Creator<UnitPhotoPost> CREATOR = new Parcelable.Creator<UnitPhotoPost>() {
        public UnitPhotoPost createFromParcel(Parcel in) {
            return new UnitPhotoPost(in);
        }

        public UnitPhotoPost[] newArray(int size) {
            return new UnitPhotoPost[size];
        }
    };
    private static final String LOGTAG = UnitPhotoPost.class.getSimpleName();
    /**
     * Widths tried on the flat JSON path, largest first. Index 0 (1280) is treated as the original
     * size, and the last entry (75) becomes a 75x75 entry.
     */
    public static final Integer[] photoSizes = new Integer[] {1280, 500, 400, 250, 100, 75};

    public UnitPhoto photo;

    /**
     * The Photo is passed separately from the PhotoPost, so each instance holds one photo of that
     * post. Shared post fields are set by UnitPost.
     */
    public UnitPhotoPost(PhotoPost p, Photo ph) {
        super(p);

        photo = new UnitPhoto(ph);
    }

    public UnitPhoto getPhoto() {
        return photo;
    }

    /**
     * Lists the blog, id, both a formatted and a raw timestamp, the type and the URL; the caption
     * and photo are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UnitPhotoPost [blog=").append(blogName).append(", post_id =")
                .append(id).append(", updated =")
                .append(TumblrFavoritesApplication.formatUnixTimestampToDateTime(timestamp))
                .append(", timestamp =").append(timestamp)
                .append(", type=").append(type)
                .append(", post_url=").append(post_url).append("]");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass fields go first; the Parcel constructor must read them in the same order
        // before the photo.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.photo, flags);
    }

    /**
     * Missing required keys make getString or getInt throw JSONException, which leaves this
     * constructor. The fallback to recentJSONElement when photoJSONObject is null exists only on
     * the non-API_SVC path.
     */
    public UnitPhotoPost(String blogName, JSONObject recentJSONElement, JSONObject photoJSONObject, RESPONSE_TYPE type) throws JSONException {
        super(Constants.TYPE_PHOTO, blogName, recentJSONElement, type);

        // The photo is created before the type check, so it is never null, but when "type" is not
        // Constants.TYPE_PHOTO its sizes stay null.
        photo = new UnitPhoto();

        if (type.equals(RESPONSE_TYPE.API_SVC)) {
            if (recentJSONElement.getString("type").equals(Constants.TYPE_PHOTO)) {
                Log.d(LOGTAG, "Building photo post");
                // On this path the caption key is "caption"; the other path reads "photo-caption".
                caption = recentJSONElement.getString("caption");
                photo.original_size = new UnitPhotoSize();

                JSONObject photoOriginalJSONObject = photoJSONObject.getJSONObject("original_size");

                photo.original_size.width = photoOriginalJSONObject.getInt("width");
                photo.original_size.height = photoOriginalJSONObject.getInt("height");
                photo.original_size.url = photoOriginalJSONObject.getString("url");

                photo.alt_sizes = new ArrayList<>();

                // Every alt_sizes entry must carry url, width and height. One incomplete entry
                // aborts the whole constructor, unlike the flat path, which skips missing sizes.
                JSONArray array = photoJSONObject.getJSONArray("alt_sizes");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject element = array.getJSONObject(i);

                    UnitPhotoSize altSize = new UnitPhotoSize();

                    altSize.url = element.getString("url");
                    altSize.width = element.getInt("width");
                    altSize.height = element.getInt("height");

                    photo.alt_sizes.add(altSize);
                }
            }
        } else {
            if (recentJSONElement.getString("type").equals(Constants.TYPE_PHOTO)) {
                caption = recentJSONElement.getString("photo-caption");

                double ratio = 1.53; // average ratio

                photo.original_size = new UnitPhotoSize();

                // On this path width and height are required at the top level of the element, and
                // a missing one throws.
                photo.original_size.width = recentJSONElement.getInt("width");
                photo.original_size.height = recentJSONElement.getInt("height");

                if (photo.original_size.height > photo.original_size.width) {
                    ratio = 0.67;
                }

                // When no separate photo object is given, the size URLs are read from the post
                // element itself.
                if (photoJSONObject == null) {
                    photoJSONObject = recentJSONElement;
                }

                photo.alt_sizes = new ArrayList<>();

                for (Integer sz : photoSizes) {
                    // The try wraps each size on its own, so a missing photo-url-N key only logs a
                    // warning and drops that size while the others are still added.
                    try {
                        UnitPhotoSize element = new UnitPhotoSize();

                        element.url = photoJSONObject.getString("photo-url-" + sz);

                        // Because sz comes from photoSizes itself, this == and the != below
                        // compare the same Integer objects; taking sz from another source would
                        // change the outcome of these tests.
                        if (sz == photoSizes[0]) {
                            // The 1280 URL becomes the original's URL, and its entry copies the
                            // original's dimensions. If that key is missing, the original URL
                            // stays null.
                            photo.original_size.url = element.url;

                            element.width = photo.original_size.width;
                            element.height = photo.original_size.height;
                        } else {
                            // Middle sizes use the width as stated and a derived height, for
                            // example a landscape 400 becomes 400 x (int)(400 / 1.53) = 261.
                            element.width = sz;

                            if (sz != photoSizes[photoSizes.length - 1]) {
                                element.height = (int) ((double) element.width / ratio);
                            } else {
                                // The smallest size gets a height equal to its width, giving 75x75
                                // whatever the ratio.
                                element.height = photoSizes[photoSizes.length - 1];
                            }
                        }

                        photo.alt_sizes.add(element);
                    } catch (JSONException exc) {
                        Log.w(LOGTAG, "PHOTO with size " + sz + " not available");
                    }
                }

                Map<Integer, String> photo_map = new HashMap<>();

                for (Integer sz : photoSizes) {
                    try {
                        photo_map.put(sz, recentJSONElement.getString("photo-url-" + sz));
                    } catch (JSONException exc) {
                        Log.w(LOGTAG, "PHOTO post has no photo with size " + sz);
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Restores the UnitPost fields through super(in) first and then the photo, matching
     * writeToParcel.
     */
    protected UnitPhotoPost(Parcel in) {
        super(in);
        this.photo = in.readParcelable(UnitPhoto.class.getClassLoader());
    }
}
