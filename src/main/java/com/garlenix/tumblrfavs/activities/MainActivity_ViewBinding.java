/*
 * Binds eight fields of the activity and the add-blog click from the view tree. The add-blog
 * button is looked up once and serves both the field and the listener, and the binding keeps that
 * view so unbind can remove the listener. Lookups throw when an id is absent or the type differs.
 * After unbind the binding refers neither to the activity nor to the button.
 */
package com.garlenix.tumblrfavs.activities;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.garlenix.tumblrfavs.R;

import im.delight.android.webview.AdvancedWebView;

/**
 * Looks up the activity's views by layout id and stores them in its fields, and routes clicks on
 * the add-blog button to onAddBlogClicked; unbind sets them back to null.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can take the click listener off the button.
   */
  private View viewFabAddBlog;

  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // One lookup serves the field and the click handler; the description names both so an error
    // shows what needed it.
    View view = Utils.findRequiredView(source, R.id.fabAddBlog, "field 'mFabAddBlog' and method 'onAddBlogClicked'");
    target.mFabAddBlog = Utils.castView(view, R.id.fabAddBlog, "field 'mFabAddBlog'", FloatingActionButton.class);
    viewFabAddBlog = view;
    // The debouncing listener drops a second click that comes before it re-enables, so a fast
    // double tap calls onAddBlogClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is captured here; unbind removes this listener, so it cannot reach an unbound
        // activity through the button.
        target.onAddBlogClicked();
      }
    });
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mMainLayout'", CoordinatorLayout.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", AdvancedWebView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'mNavigationView'", NavigationView.class);
    target.mBlogsListView = Utils.findRequiredViewAsType(source, R.id.blogList, "field 'mBlogsListView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFabAddBlog = null;
    target.mMainLayout = null;
    target.mWebview = null;
    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNavigationView = null;
    target.mBlogsListView = null;
    target.mSwipeRefreshLayout = null;

    // Removing the listener drops the anonymous class and with it the last reference to the
    // activity held through the button.
    viewFabAddBlog.setOnClickListener(null);
    viewFabAddBlog = null;
  }
}
