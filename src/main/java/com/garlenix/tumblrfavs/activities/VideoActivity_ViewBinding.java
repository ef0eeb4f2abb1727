/*
 * Binding for VideoActivity's four view fields. The one-argument constructor searches the window's
 * decor view. Each id is looked up under the root view and cast, and findRequiredViewAsType fails
 * when a view is missing or has the wrong type. unbind nulls the activity's fields so the views
 * can be released.
 */
package com.garlenix.tumblrfavs.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.garlenix.tumblrfavs.R;

public class VideoActivity_ViewBinding implements Unbinder {
  private VideoActivity target;

  public VideoActivity_ViewBinding(VideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoActivity_ViewBinding(VideoActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mExoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mExoPlayerView'", PlayerView.class);
    target.mVideoLayout = Utils.findRequiredViewAsType(source, R.id.videoLayout, "field 'mVideoLayout'", RelativeLayout.class);
    target.mNonVideoLayout = Utils.findRequiredViewAsType(source, R.id.nonVideoLayout, "field 'mNonVideoLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    VideoActivity target = this.target;
    // Clearing the target before the fields makes unbind one-shot, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mExoPlayerView = null;
    target.mVideoLayout = null;
    target.mNonVideoLayout = null;
  }
}
