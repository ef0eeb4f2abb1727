/*
 * Retained framework fragment holding a list of UnitPost across activity recreation;
 * setRetainInstance(true) in onCreate keeps this instance, and the list with it, when the activity
 * is rebuilt on a configuration change.
 */
package com.garlenix.tumblrfavs.fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.garlenix.tumblrfavs.models.UnitPost;

import java.util.List;

public class DataFragment extends Fragment {

    private List<UnitPost> mPosts;

    public DataFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public List<UnitPost> getPosts() {
        return mPosts;
    }

    /**
     * Keeps the reference as given, so later changes to the caller's list show through getPosts.
     */
    public void setPosts(List<UnitPost> posts) {
        this.mPosts = posts;
    }
}
