/*
 * Ties a TumblrKeyViewHolder's fields to the views of a key card and sends card clicks to its
 * switchKey method. The constructor looks up each view by id and fails if one is missing or has
 * the wrong type. unbind undoes this by clearing the fields and the click listener, and it may run
 * only once.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class TumblrKeyAdapter$TumblrKeyViewHolder_ViewBinding implements Unbinder {
  private TumblrKeyAdapter.TumblrKeyViewHolder target;

  private View cardClickView;

  public TumblrKeyAdapter$TumblrKeyViewHolder_ViewBinding(TumblrKeyAdapter.TumblrKeyViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tumblrkey_card_view, "field 'mCard' and method 'switchKey'");
    target.mCard = Utils.castView(view, R.id.tumblrkey_card_view, "field 'mCard'", CardView.class);
    cardClickView = view;
    // ButterKnife's debouncing listener folds rapid repeat taps into a single switchKey call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchKey(p0);
      }
    });
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.app_icon_thumbnail, "field 'avatarView'", ImageView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.tumblrKey = Utils.findRequiredViewAsType(source, R.id.tumblr_key, "field 'tumblrKey'", TextView.class);
    target.tumblrSecret = Utils.findRequiredViewAsType(source, R.id.tumblr_secret, "field 'tumblrSecret'", TextView.class);
    target.isCurrentKey = Utils.findRequiredViewAsType(source, R.id.is_current_key, "field 'isCurrentKey'", TextView.class);
    target.unsetBtn = Utils.findRequiredViewAsType(source, R.id.unset_key_btn, "field 'unsetBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    TumblrKeyAdapter.TumblrKeyViewHolder target = this.target;
    // target is nulled below, so a second unbind ends up here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCard = null;
    target.avatarView = null;
    target.appName = null;
    target.tumblrKey = null;
    target.tumblrSecret = null;
    target.isCurrentKey = null;
    target.unsetBtn = null;

    // Dropping the listener ends the view's reference to the holder through the click callback.
    cardClickView.setOnClickListener(null);
    cardClickView = null;
  }
}
