/*
 * Connects CustomKeyActivity's view fields to views found by id under a source view, and clears
 * them again on unbind. Every lookup requires the id to exist with the stated type, and the quoted
 * field name is used in the failure message. unbind works only once: it drops its target reference
 * and sets every view field to null, so code that runs afterwards sees null views.
 */
package com.garlenix.tumblrfavs.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlenix.tumblrfavs.R;

public class CustomKeyActivity_ViewBinding implements Unbinder {
  private CustomKeyActivity target;

  public CustomKeyActivity_ViewBinding(CustomKeyActivity target) {
    // With no source given, the search starts from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public CustomKeyActivity_ViewBinding(CustomKeyActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    target.mTumblrCredentialsView = Utils.findRequiredViewAsType(source, R.id.credentials, "field 'mTumblrCredentialsView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.keys_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mConsumerKeyEt = Utils.findRequiredViewAsType(source, R.id.et_consumer_key, "field 'mConsumerKeyEt'", EditText.class);
    target.mConsumerSecretEt = Utils.findRequiredViewAsType(source, R.id.et_consumer_secret, "field 'mConsumerSecretEt'", EditText.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_credentials, "field 'btnSave'", Button.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    target.mConsumerKeyLayout = Utils.findRequiredViewAsType(source, R.id.consumer_key_layout, "field 'mConsumerKeyLayout'", LinearLayout.class);
    target.mFABAddKey = Utils.findRequiredViewAsType(source, R.id.fab_add_key, "field 'mFABAddKey'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    CustomKeyActivity target = this.target;
    // A second unbind fails here, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mWebview = null;
    target.mTumblrCredentialsView = null;
    target.mProgressBar = null;
    target.mConsumerKeyEt = null;
    target.mConsumerSecretEt = null;
    target.btnSave = null;
    target.btnCancel = null;
    target.mConsumerKeyLayout = null;
    target.mFABAddKey = null;
  }
}
