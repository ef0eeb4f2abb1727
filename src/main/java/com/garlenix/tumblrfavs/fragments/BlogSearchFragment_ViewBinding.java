/*
 * Binds BlogSearchFragment's RecyclerView and ExtendedSearchView fields to views found by id in
 * the inflated layout, and unbind clears them again. The constructor fails when a required view is
 * missing or has another type; unbind works once, and a second call throws IllegalStateException.
 */
package com.garlenix.tumblrfavs.fragments;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.views.ExtendedSearchView;

public class BlogSearchFragment_ViewBinding implements Unbinder {
    private BlogSearchFragment target;

    @UiThread
    public BlogSearchFragment_ViewBinding(BlogSearchFragment target, View source) {
        this.target = target;

        target.mSearchResultView = Utils.findRequiredViewAsType(source, R.id.search_results, "field 'mSearchResultView'", RecyclerView.class);
        target.mSearchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'mSearchView'", ExtendedSearchView.class);
    }

    @Override
    public void unbind() {
        BlogSearchFragment target = this.target;
        // Nulling target right after the check makes unbind one-shot.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchResultView = null;
        target.mSearchView = null;
    }
}
