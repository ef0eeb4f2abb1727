/*
 * Looks up the five required views of a BlogsListAdapter.BlogViewHolder by id, casts them, and
 * stores them on the holder. unbind nulls those fields and throws if it is called a second time.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class BlogsListAdapter$BlogViewHolder_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which marks the bindings as cleared.
   */
  private BlogsListAdapter.BlogViewHolder target;

  @UiThread
  public BlogsListAdapter$BlogViewHolder_ViewBinding(BlogsListAdapter.BlogViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with a message naming the field if the view is missing or has a different
    // type.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.search_blog_name, "field 'nameView'", TextView.class);
    target.updatedView = Utils.findRequiredViewAsType(source, R.id.updated, "field 'updatedView'", TextView.class);
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", ImageView.class);
    target.newContent = Utils.findRequiredViewAsType(source, R.id.newContent, "field 'newContent'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BlogsListAdapter.BlogViewHolder target = this.target;
    // Guards against a double unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.nameView = null;
    target.updatedView = null;
    target.avatarView = null;
    target.newContent = null;
  }
}
