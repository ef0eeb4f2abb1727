/*
 * Holds one playable video of a post (its width, embed HTML and direct URL) and carries it through
 * an Android Parcel.
 */
package com.garlenix.tumblrfavs.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.tumblr.jumblr.types.Video;

public class UnitVideo implements Parcelable {

	public Integer width;
	public String embed_code;
	public String url;

	public UnitVideo() {
	}
	
	public String getEmbedCode() {
		return embed_code;
	}

	public String getUrl() {
		return url;
	}

	public Integer getWidth() {
		return width;
	}

	/**
	 * Width is preceded by a presence byte so that null survives the round trip; the read order
	 * must match writeToParcel.
	 */
	protected UnitVideo(Parcel in) {
		if (in.readByte() == 0) {
			width = null;
		} else {
			width = in.readInt();
		}
		embed_code = in.readString();
		url = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (width == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(width);
		}
		dest.writeString(embed_code);
		dest.writeString(url);
	}

	@SuppressWarnings("unused")
	public static final Creator<UnitVideo> CREATOR = new Creator<UnitVideo>() {
		@Override
		public UnitVideo createFromParcel(Parcel in) {
			return new UnitVideo(in);
		}

		@Override
		public UnitVideo[] newArray(int size) {
			return new UnitVideo[size];
		}
	};
	
	/**
	 * Copies width and embed code from a Jumblr video; url is not set by this constructor.
	 */
	public UnitVideo( Video video ) {
		this.width = video.getWidth();
		this.embed_code = video.getEmbedCode();
	}

}
