/*
 * Connects a ProgressViewHolder to its row: the constructor finds the required progress bar by id
 * in the source view and assigns it to the holder, and unbind drops both references, so calling
 * unbind a second time throws an IllegalStateException.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class PostsListAdapter$ProgressViewHolder_ViewBinding implements Unbinder {
  private PostsListAdapter.ProgressViewHolder target;

  public PostsListAdapter$ProgressViewHolder_ViewBinding(PostsListAdapter.ProgressViewHolder target,
      View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarPostLoading, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    PostsListAdapter.ProgressViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
  }
}
