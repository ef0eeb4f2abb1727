/*
 * Parcelable width, height and url of one photo rendition. It can be created empty and filled
 * through its public fields, copied from a jumblr PhotoSize, or read from a Parcel. The two static
 * build helpers convert one PhotoSize or a whole list and return null for null input.
 * writeToParcel and the Parcel constructor share the order width, height, url.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tumblr.jumblr.types.PhotoSize;

import java.util.ArrayList;
import java.util.List;

public class UnitPhotoSize implements Parcelable {
    public static final Parcelable.Creator<UnitPhotoSize> CREATOR = new Parcelable.Creator<UnitPhotoSize>() {
        public UnitPhotoSize createFromParcel(Parcel in) {
            return new UnitPhotoSize(in);
        }

        public UnitPhotoSize[] newArray(int size) {
            return new UnitPhotoSize[size];
        }
    };

    /**
     * The three fields are public and are set directly by UnitPhoto and UnitPhotoPost; the getters
     * only read them.
     */
    public int width;
    public int height;
    public String url;

    public UnitPhotoSize() {

    }

    /**
     * Returns null for a null PhotoSize instead of throwing, so callers can pass an optional size
     * straight through.
     */
    public static UnitPhotoSize build(PhotoSize object) {
        if (object == null) {
            return null;
        }

        return new UnitPhotoSize(object);
    }

    /**
     * A null list gives null, an empty list gives an empty ArrayList, and otherwise each element
     * is converted in order into a new list.
     */
    public static List<UnitPhotoSize> build(List<PhotoSize> elements) {
        if (elements == null) {
            return null;
        }

        List<UnitPhotoSize> list = new ArrayList<>();

        for (PhotoSize el : elements) {
            list.add(new UnitPhotoSize(el));
        }

        return list;
    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.url);
    }

    /**
     * Copies the three values, so the result no longer refers to the jumblr object.
     */
    public UnitPhotoSize(PhotoSize p) {
        height = p.getHeight();
        width = p.getWidth();
        url = p.getUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads width, height and then url, in the same order writeToParcel wrote them; changing
     * either method alone would misread the parcel.
     */
    protected UnitPhotoSize(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.url = in.readString();
    }
}
