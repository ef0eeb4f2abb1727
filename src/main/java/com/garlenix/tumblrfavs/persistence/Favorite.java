/*
 * Stores one liked post of an account as a JSON string, together with its blog name, post id and
 * list position. The UnitPost constructor serializes the post. The String constructor parses the
 * JSON back to fill blogName and postId. Both use Gson with a polymorphic adapter that writes and
 * reads a type field to choose UnitPhotoPost or UnitVideoPost. Equality rests on blog name and
 * post id, so the same post under another account or position counts as equal.
 */
package com.garlenix.tumblrfavs.persistence;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.models.UnitPhotoPost;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

import java.lang.reflect.Type;
import java.util.Objects;

public class Favorite {
    public String accountName;
    /**
     * Serialized UnitPost JSON; it is decoded on every getPostData call rather than cached.
     */
    private String post;
    public String blogName;
    public Long postId;
    public int position;

    public Favorite(String accountName, UnitPost post, int position) {
        this.accountName = accountName;
        this.post = postToJSONString(post);
        this.blogName = post.getBlogName();
        this.postId = post.getId();
        this.position = position;
    }

    public Favorite(String accountName, String post, int position) {
        this.accountName = accountName;
        this.post = post;
        //noinspection ConstantConditions
        UnitPost p = postFromJSONString(post);
        this.blogName = p.getBlogName();
        this.postId = p.getId();
        this.position = position;
    }

    /**
     * Builds a fresh Gson on each call, with an adapter keyed on the JSON field type. Any
     * exception during parsing is swallowed and yields null, and null or empty input also gives
     * null.
     */
    public final static UnitPost postFromJSONString(String json) {
        try {
            RuntimeTypeAdapterFactory<UnitPost> typeAdapterFactory = RuntimeTypeAdapterFactory.of(UnitPost.class, "type");
            typeAdapterFactory.registerSubtype(UnitPhotoPost.class, Constants.TYPE_PHOTO);
            typeAdapterFactory.registerSubtype(UnitVideoPost.class, Constants.TYPE_VIDEO);
            Gson gson = new GsonBuilder().registerTypeAdapterFactory(typeAdapterFactory).create();

            Type type = new TypeToken<UnitPost>() {
            }.getType();
            UnitPost p = gson.fromJson(json, type);
            if (p != null) {
                // The subtype's type field is set again after parsing because the adapter removes
                // the type property when it picks the class, which would leave the field unset.
                if (p instanceof UnitPhotoPost) {
                    ((UnitPhotoPost) p).type = Constants.TYPE_PHOTO;
                } else if (p instanceof UnitVideoPost) {
                    ((UnitVideoPost) p).type = Constants.TYPE_VIDEO;
                }
            }
            return p;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the same subtype labels as postFromJSONString, so output written here parses back to
     * the same subclass; the two registrations must stay in step.
     */
    public final static String postToJSONString(UnitPost post) {
        RuntimeTypeAdapterFactory<UnitPost> typeAdapterFactory = RuntimeTypeAdapterFactory.of(UnitPost.class, "type");
        typeAdapterFactory.registerSubtype(UnitPhotoPost.class, Constants.TYPE_PHOTO);
        typeAdapterFactory.registerSubtype(UnitVideoPost.class, Constants.TYPE_VIDEO);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(typeAdapterFactory).create();
        return gson.toJson(post);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        Favorite fav = (Favorite) o;

        // Compares blogName with equals and postId null-safely; accountName, position and the JSON
        // body are ignored.
        return fav.getBlogName().equals(this.getBlogName())
                && Objects.equals(fav.getPostId(), this.getPostId());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal favorites share a hash code.
        return Objects.hash(getBlogName(), getPostId());
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBlogName() {
        return blogName;
    }

    public int getPosition() {
        return position;
    }

    public String getPost() {
        return post;
    }

    /**
     * Parses the stored JSON again on every call, so each call returns a new object, or null if
     * the JSON does not parse.
     */
    public UnitPost getPostData() {
        return postFromJSONString(post);
    }

    public Long getPostId() {
        return postId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setBlogName(String blogName) {
        this.blogName = blogName;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }
}
