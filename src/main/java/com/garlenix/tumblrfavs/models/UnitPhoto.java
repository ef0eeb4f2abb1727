/*
 * Parcelable photo holding one original UnitPhotoSize and a list of alternate sizes. It is built
 * from a jumblr Photo by converting its size list through UnitPhotoSize.build and copying the
 * original's url, width and height, or created empty and filled field by field (as UnitPhotoPost
 * does), or read back from a Parcel.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tumblr.jumblr.types.Photo;

import java.util.ArrayList;
import java.util.List;

public class UnitPhoto implements Parcelable {
    public static final Parcelable.Creator<UnitPhoto> CREATOR = new Parcelable.Creator<UnitPhoto>() {
        public UnitPhoto createFromParcel(Parcel in) {
            return new UnitPhoto(in);
        }

        public UnitPhoto[] newArray(int size) {
            return new UnitPhoto[size];
        }
    };

    /**
     * Public and assigned directly by UnitPhotoPost, which also reads the url from here.
     */
    public UnitPhotoSize original_size;
    public List<UnitPhotoSize> alt_sizes;

    /**
     * Leaves both fields null; callers such as UnitPhotoPost's JSON constructor fill them
     * afterwards.
     */
    public UnitPhoto() {

    }

    public UnitPhotoSize getOriginalSize() {
        return original_size;
    }

    public List<UnitPhotoSize> getSizes() {
        return alt_sizes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.original_size, flags);
        dest.writeList(this.alt_sizes);
    }

    public UnitPhoto(Photo p) {
        // alt_sizes stays null when the Photo reports no size list.
        if (p.getSizes() != null) {
            alt_sizes = UnitPhotoSize.build(p.getSizes());
        }

        // The original is copied into a fresh UnitPhotoSize, field by field, instead of keeping
        // the jumblr object.
        original_size = new UnitPhotoSize();

        original_size.url = p.getOriginalSize().getUrl();
        original_size.width = p.getOriginalSize().getWidth();
        original_size.height = p.getOriginalSize().getHeight();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the original size first and then the list, mirroring writeToParcel. readList fills a
     * caller-supplied list, so an empty ArrayList is allocated before it.
     */
    protected UnitPhoto(Parcel in) {
        this.original_size = in.readParcelable(UnitPhotoSize.class.getClassLoader());
        this.alt_sizes = new ArrayList<UnitPhotoSize>();
        in.readList(this.alt_sizes, UnitPhotoSize.class.getClassLoader());
    }
}
