/*
 * Binds seven fields of the activity from the view tree, with no click handlers.
 * Utils.findRequiredViewAsType throws when an id is absent or the view has another type, naming
 * the field from its description string. The binding holds the activity in target until unbind,
 * which fails on a second call.
 */
package com.garlenix.tumblrfavs.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.garlenix.tumblrfavs.R;

/**
 * Looks up the activity's views by layout id and stores them in its fields; unbind sets them back
 * to null.
 */
public class GalleryActivity_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run; that null is what rejects a second unbind.
   */
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's content can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    this.target = target;

    // Views are looked up in this order; the first one that is absent or of the wrong type stops
    // construction with an exception.
    target.mCollapsingToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'mCollapsingToolbar'", SubtitleCollapsingToolbarLayout.class);
    target.mAppBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'mAppBar'", AppBarLayout.class);
    target.mGallyActivityLayout = Utils.findRequiredViewAsType(source, R.id.galleryActivityLayout, "field 'mGallyActivityLayout'", CoordinatorLayout.class);
    target.mPagerLayout = Utils.findRequiredViewAsType(source, R.id.photoPagerLayout, "field 'mPagerLayout'", RelativeLayout.class);
    target.mPostsListRecyclerView = Utils.findRequiredViewAsType(source, R.id.photosList, "field 'mPostsListRecyclerView'", RecyclerView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", ViewPager.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.gallery_swipe_content, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding keeps no reference to the activity.
    this.target = null;

    // Nulling the fields keeps the activity from holding views that are meant to be released.
    target.mCollapsingToolbar = null;
    target.mAppBar = null;
    target.mGallyActivityLayout = null;
    target.mPagerLayout = null;
    target.mPostsListRecyclerView = null;
    target.mViewPager = null;
    target.mSwipeRefreshLayout = null;
  }
}
