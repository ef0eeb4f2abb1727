/*
 * Holds one blog's profile data for an account. It is built from a Jumblr Blog by build, passed
 * between Android components as a Parcelable, and stored as a row through BlogElementDao. Identity
 * in equals and hashCode rests on name alone. The Parcel form writes fields in a fixed order, with
 * a presence byte before each boxed number, and the Parcel constructor must read them back in
 * exactly that order.
 */
package com.garlenix.tumblrfavs.persistence;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.facades.AccountManager;
import com.tumblr.jumblr.types.Blog;

import java.util.List;

public class BlogElement implements Parcelable {
    public String name;
    public String accountName;
    public String title;
    public String description;
    public String avatarUrl;
    /**
     * Raw value from Blog.getUpdated, copied without conversion.
     */
    public Long updated;
    public Integer followerCount;
    public Integer postCount;
    public Integer likeCount;
    /**
     * Milliseconds since the epoch; build sets it to the moment the element was made from API
     * data.
     */
    public Long last_refresh;
    public boolean following;
    /**
     * Seconds since the epoch, because build divides currentTimeMillis by 1000; this differs from
     * last_refresh, which is in milliseconds.
     */
    public Long avatarUpdated;

    public BlogElement() {
    }

    /**
     * Copies the API fields into a fresh element and stamps it with the current time. accountName
     * and following are not set here and stay null and false.
     */
    public static BlogElement build(Blog blog) {
        BlogElement b = new BlogElement();
        b.title = blog.getTitle();
        b.name = blog.getName();
        b.description = blog.getDescription();
        b.updated = blog.getUpdated();
        b.postCount = blog.getPostCount();
        b.likeCount = blog.getLikeCount();
        b.followerCount = blog.getFollowersCount();
        b.last_refresh = System.currentTimeMillis();
        // The avatar URL comes from AccountManager, keyed by blog name at the gallery size, and is
        // not read from the Blog object.
        b.avatarUrl = AccountManager.getAvatar(blog.getName(), Constants.AVATAR_BLOG_GALLERY_SIZE);
        // On a freshly built element avatarUpdated is still null at this point, so the first
        // branch runs and stores the current time in seconds.
        if (b.avatarUpdated == null) {
            b.avatarUpdated = System.currentTimeMillis() / 1000;
        } else if (b.updated > b.avatarUpdated) {
            b.avatarUpdated = b.updated;
        }
        return b;
    }

    /**
     * Returns names in list order with one slot per element, so index i of the array matches index
     * i of the list; an empty list gives an empty array.
     */
    public static String[] getBlogNames(List<BlogElement> listBlogs) {
        String[] ret = new String[listBlogs.size()];
        for (int i = 0; i < listBlogs.size(); i++) {
            ret[i] = listBlogs.get(i).name;
        }
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BlogElement that = (BlogElement) o;

        // Only name is compared, so two elements with the same name but different accounts or
        // counts are equal; two null names are also equal.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        // Hashes name alone to stay consistent with equals; a null name hashes to 0.
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.avatarUrl);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeString(this.description);
        // Each boxed field is preceded by a flag byte: 0 for null, or 1 followed by the value.
        // This lets nulls survive the round trip.
        if (this.updated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updated);
        }
        if (this.followerCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.followerCount);
        }
        if (this.postCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.postCount);
        }
        if (this.likeCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.likeCount);
        }
        if (this.last_refresh == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.last_refresh);
        }
        // The primitive boolean needs no flag and travels as a single byte, 1 or 0.
        dest.writeByte((byte) (this.following ? 1 : 0));
        if (this.avatarUpdated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.avatarUpdated);
        }
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; reordering either side shifts every
     * later value to the wrong field.
     */
    protected BlogElement(Parcel in) {
        this.avatarUrl = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // A 0 flag means the value was null and no long follows, so nothing more is read for this
        // field.
        if (in.readByte() == 0) {
            this.updated = null;
        } else {
            this.updated = in.readLong();
        }
        if (in.readByte() == 0) {
            this.followerCount = null;
        } else {
            this.followerCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.postCount = null;
        } else {
            this.postCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.likeCount = null;
        } else {
            this.likeCount = in.readInt();
        }
        if (in.readByte() == 0) {
            this.last_refresh = null;
        } else {
            this.last_refresh = in.readLong();
        }
        this.following = in.readByte() != 0;
        if (in.readByte() == 0) {
            this.avatarUpdated = null;
        } else {
            this.avatarUpdated = in.readLong();
        }
    }

    /**
     * Lets the Android framework rebuild single elements and arrays of elements from a Parcel
     * through the protected constructor.
     */
    public static final Parcelable.Creator<BlogElement> CREATOR = new Parcelable.Creator<BlogElement>() {
        @Override
        public BlogElement createFromParcel(Parcel source) {
            return new BlogElement(source);
        }

        @Override
        public BlogElement[] newArray(int size) {
            return new BlogElement[size];
        }
    };

    /**
     * Copies field by field into a new element. The String and boxed values are immutable, so
     * reassigning a field on the original later does not change the copy.
     */
    @Override
    public BlogElement clone() {
        BlogElement b = new BlogElement();
        b.name = this.name;
        b.accountName = this.accountName;
        b.title = this.title;
        b.description = this.description;
        b.avatarUrl = this.avatarUrl;
        b.updated = this.updated;
        b.followerCount = this.followerCount;
        b.postCount = this.postCount;
        b.likeCount = this.likeCount;
        b.last_refresh = this.last_refresh;
        b.following = this.following;
        b.avatarUpdated = this.avatarUpdated;
        return b;
    }
}
