/*
 * Parcelable record of a downloaded media file name, a second name string and whether the file is
 * a photo or a video, so it can travel in Intents and Bundles. PhotoPagerAdapter resolves getImage
 * against the current account's photo or video download folder according to the type.
 */
package com.garlenix.tumblrfavs.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadMedia implements Parcelable {

    public enum TYPE {
        PHOTO,
        VIDEO
    };
    private String image;
    private String name;
    private TYPE type;

    public DownloadMedia(String imagePath, String nameThumbnail, TYPE type) {
        image = imagePath;
        name = nameThumbnail;
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public TYPE getType() {
        return type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes image, name, then type. The reading constructor below must read them in this
        // same order.
        dest.writeString(image);
        dest.writeString(name);
        // The enum is stored as its constant name, so type must be non-null when parcelled.
        dest.writeString(type.name());
    }

    protected DownloadMedia(Parcel in) {
        this.image = in.readString();
        this.name = in.readString();
        // Turns the stored name back into the constant. An unknown name makes valueOf throw
        // IllegalArgumentException.
        this.type = TYPE.valueOf(in.readString());
    }

    public static final Parcelable.Creator<DownloadMedia> CREATOR = new Parcelable.Creator<DownloadMedia>() {
        @Override
        public DownloadMedia createFromParcel(Parcel source) {
            return new DownloadMedia(source);
        }

        @Override
        public DownloadMedia[] newArray(int size) {
            return new DownloadMedia[size];
        }
    };
}
