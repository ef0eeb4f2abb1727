/*
 * Adds one public entry point, onCloseClicked, to the AppCompat SearchView, and it runs through
 * setIconified(true). The two-argument constructor lets the view be inflated from layout XML.
 */
package com.garlenix.tumblrfavs.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SearchView;

/**
 * A SearchView whose close action can be run by a caller that took over the close button.
 */
public class ExtendedSearchView extends SearchView {
    public ExtendedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does what the close button does: clears the query, or collapses an empty search view.
     */
    public void onCloseClicked() {
        setIconified(true);
    }
}
