/*
 * Connects a PostViewHolder to its row: the constructor looks up the required thumbnail ImageView
 * by id in the source view and stores it in the holder, and unbind clears that field and the
 * target, so a second unbind throws an IllegalStateException.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class PostsListAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private PostsListAdapter.PostViewHolder target;

  public PostsListAdapter$PostViewHolder_ViewBinding(PostsListAdapter.PostViewHolder target,
      View source) {
    this.target = target;

    target.thumbnailView = Utils.findRequiredViewAsType(source, R.id.gallery_thumbnail_view, "field 'thumbnailView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostsListAdapter.PostViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailView = null;
  }
}
