/*
 * Looks up AccountsActivity's six views by ID under a root view and stores them in its fields;
 * unbind sets them back to null. The one-argument constructor uses the window's decor view as the
 * root, so it only finds the views after setContentView has run.
 */
package com.garlenix.tumblrfavs.activities;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.tumblrfavs.R;

import im.delight.android.webview.AdvancedWebView;

public class AccountsActivity_ViewBinding implements Unbinder {
  private AccountsActivity target;

  public AccountsActivity_ViewBinding(AccountsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountsActivity_ViewBinding(AccountsActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the ID is missing or the view
    // has a different type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAccountsLayout = Utils.findRequiredViewAsType(source, R.id.accountsLayout, "field 'mAccountsLayout'", CoordinatorLayout.class);
    target.mAccountsView = Utils.findRequiredViewAsType(source, R.id.accounts, "field 'mAccountsView'", RecyclerView.class);
    target.mFABAddAccount = Utils.findRequiredViewAsType(source, R.id.fab_add_account, "field 'mFABAddAccount'", FloatingActionButton.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.account_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", AdvancedWebView.class);
  }

  @Override
  public void unbind() {
    AccountsActivity target = this.target;
    // unbind works once: the first call clears target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mAccountsLayout = null;
    target.mAccountsView = null;
    target.mFABAddAccount = null;
    target.mProgressBar = null;
    target.mWebview = null;
  }
}
