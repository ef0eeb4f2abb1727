/*
 * Wires an AccountAdapter.AccountViewHolder to the views in its item layout. The constructor looks
 * up each required view by id, casts it to its field's type, stores it on the holder, and routes
 * clicks on the card to switchAccount. unbind reverses this by nulling every bound field and
 * removing the card's click listener. It may run only once per binding.
 */
package com.garlenix.tumblrfavs.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garlenix.tumblrfavs.R;

public class AccountAdapter$AccountViewHolder_ViewBinding implements Unbinder {
  private AccountAdapter.AccountViewHolder target;

  /**
   * Kept separately so unbind can still clear the card's click listener after target.mCard has
   * been nulled.
   */
  private View mCardView;

  @UiThread
  public AccountAdapter$AccountViewHolder_ViewBinding(final AccountAdapter.AccountViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Fails with an error naming this field and method when the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.account_card_view, "field 'mCard' and method 'switchAccount'");
    target.mCard = Utils.castView(view, R.id.account_card_view, "field 'mCard'", CardView.class);
    mCardView = view;
    // A debouncing listener, so rapid repeated taps on the card do not each call switchAccount.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchAccount(v);
      }
    });
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.account_avatar_thumbnail, "field 'avatarView'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.account_name, "field 'name'", TextView.class);
    target.myBlogs = Utils.findRequiredViewAsType(source, R.id.account_my_blogs_cnt, "field 'myBlogs'", TextView.class);
    target.follows = Utils.findRequiredViewAsType(source, R.id.account_following_cnt, "field 'follows'", TextView.class);
    target.likes = Utils.findRequiredViewAsType(source, R.id.account_like_cnt, "field 'likes'", TextView.class);
    target.isCurrentAccount = Utils.findRequiredViewAsType(source, R.id.is_current_account, "field 'isCurrentAccount'", TextView.class);
    target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_account_btn, "field 'deleteBtn'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountAdapter.AccountViewHolder target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so any later call is caught by the check above.
    this.target = null;

    target.mCard = null;
    target.avatarView = null;
    target.name = null;
    target.myBlogs = null;
    target.follows = null;
    target.likes = null;
    target.isCurrentAccount = null;
    target.deleteBtn = null;

    mCardView.setOnClickListener(null);
    mCardView = null;
  }
}
