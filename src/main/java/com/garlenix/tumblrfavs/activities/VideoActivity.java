/*
 * Plays one video post described by the intent's extras, using either an ExoPlayer progressive
 * stream or an iframe page in a WebView. onCreate reads the media type and, for video, a direct
 * URL; only when that is empty does it read a codec string or, failing that, a path. It then tries
 * in order: the direct URL, an iframe found in the codec, a source URL parsed from the codec, and
 * the path. If none applies it shows a persistent snackbar that closes the screen. The player
 * exists only on the three player branches, so every lifecycle callback null-checks it. onPause
 * halts playback and may show an interstitial, onResume restarts it, and onDestroy unbinds the
 * views and releases the player.
 */
package com.garlenix.tumblrfavs.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.ads.AdControl;
import com.garlenix.tumblrfavs.analytics.FirebaseAnalyticsControl;
import com.garlenix.tumblrfavs.models.UnitPost;
import com.garlenix.tumblrfavs.models.UnitVideoPost;

public class VideoActivity extends AppCompatActivity {

    private static final String TEST_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private static final String TEST_URL2 = "https://bmwusa.tumblr.com/video_file/t:wCkmsqfu-lzLxYXGzfaVRg/136400214552/tumblr_o0afhq5cuW1rbih1n/480";
    private static final String TEST_URL3 = "https://sample-blog.example/video_file/t:example/000000000000/tumblr_example";

    /**
     * Filled by the generated binding inside ButterKnife.bind, and set back to null by
     * mUnbinder.unbind() in onDestroy.
     */
    @BindView(R.id.webView)
    WebView mWebView;

    @BindView(R.id.video_view)
    PlayerView mExoPlayerView;

    @BindView(R.id.videoLayout)
    RelativeLayout mVideoLayout;

    @BindView(R.id.nonVideoLayout)
    RelativeLayout mNonVideoLayout;

    /**
     * Stays null on the iframe and unsupported-format paths, which is why onPause, onResume and
     * onDestroy check it before use.
     */
    private SimpleExoPlayer mExoPlayer = null;
    private String mVideoPath;
    private int mVideoWidth;
    /**
     * Read only when the direct URL is empty; it is checked for an iframe first and then parsed
     * for a playable source.
     */
    private String mVideoCodec;
    /**
     * When non-empty it wins over both the codec and the path.
     */
    private String mVideoUrl;
    private String mMediaType;
    private String mBlogName;
    /**
     * Defaults to -1 when the extra is absent; it is passed with the blog name when logging an
     * unsupported format.
     */
    private long mPostId;
    private Unbinder mUnbinder;

    private FirebaseAnalyticsControl mFirebaseAnalyticsControl;

    private class InsideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Inserts the iframe markup as given, with no escaping, inside the two divs whose classes
     * generateHtmlHead styles.
     */
    private String generateHtmlBody(final String iframe) {
        String body = "";
        body += "<body style=\"background-color:black;\">";
        body += "<div class=\"container\">";
        body += "<div class=\"embed-responsive\">";
        body += iframe;
        body += "</div>";
        body += "</div>";
        body += "</body>";
        return body;
    }

    /**
     * The box is centred with top 50% and margin-top -28.1%, which is half of the 56.2%
     * padding-bottom that gives it its height. Both percentages are taken from the container
     * width, so for a 1000px-wide page the box is 562px tall and is shifted up 281px. The iframe
     * is stretched to fill the box.
     */
    private String generateHtmlHead() {
        String head = "";
        head += "<head>";
        head += "<style>html, body {\n" +
                "    height: 100%;\n" +
                "    margin: 0;\n" +
                "}\n" +
                ".container {\n" +
                "    height: 100%;\n" +
                "}\n" +
                ".embed-responsive {\n" +
                "    position: absolute;\n" +
                "    left: 0; right: 0;\n" +
                "    top: 50%;\n" +
                "    margin-top: -28.1%;\n" +
                "    /* video height / video width */\n" +
                "    padding-bottom: 56.2%;\n" +
                "    margin-left: 2%;\n" +
                "    margin-right: 2%;\n" +
                "    height: 0;\n" +
                "    overflow: hidden;\n" +
                "}\n" +
                ".embed-responsive iframe {\n" +
                "    position: absolute;\n" +
                "    top: 0;\n" +
                "    left: 0;\n" +
                "    width: 100%;\n" +
                "    height: 100%;\n" +
                "}</style>";
        head += "</head>";
        return head;
    }

    /**
     * Requires mExoPlayer to be built first. It builds a progressive source from a data source
     * factory whose user agent carries the app label, prepares the player, and starts playback as
     * soon as it is ready.
     */
    private void prepareExoPlayer(final Uri uri) {
        DataSource.Factory dataSourceFactory =
                new DefaultDataSourceFactory( this, Util.getUserAgent(this, getString(R.string.app_label)));
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        mExoPlayer.prepare(videoSource);
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * The snackbar is indefinite, so it stays until the close action is tapped. Both failure paths
     * pass true, so closing it also leaves a screen that has nothing to play.
     */
    private void showSnackbarTextInfinite(final String text, final boolean finishOnPositiveBtn) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.videoActivityLayout), text, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.snackbar_action_close), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();

                    if (finishOnPositiveBtn) {
                        VideoActivity.this.finish();
                    }
                }
            }
        });
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The platform calls this only for changes the activity declares it handles itself.
        // Landscape hides the action bar and any other orientation shows it again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //Hide action bar
            getSupportActionBar().hide();
        } else {
            //Show action bar
            getSupportActionBar().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Must follow setContentView so the bound ids resolve. The Unbinder is kept for onDestroy.
        mUnbinder = ButterKnife.bind(this);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFirebaseAnalyticsControl = FirebaseAnalyticsControl.getInstance();

        final Intent intent = getIntent();
        // The media type extra is required, because calling equals on a missing extra throws a
        // NullPointerException.
        mMediaType = intent.getStringExtra(Constants.IP_MEDIA_TYPE);

        if (mMediaType.equals(Constants.TYPE_VIDEO)) {
            mVideoUrl = intent.getStringExtra(Constants.IP_VIDEO_URL);

            // A codec takes precedence over a path, so the path is read only when the codec is
            // null or empty. For example, an empty URL and a non-empty codec read the width and
            // leave mVideoPath null.
            if (mVideoUrl == null || mVideoUrl.length() == 0) {
                mVideoCodec = intent.getStringExtra(Constants.IP_VIDEO_CODEC);

                if (mVideoCodec != null && mVideoCodec.length() > 0) {
                    mVideoWidth = intent.getIntExtra(Constants.IP_VIDEO_WIDTH, 0);
                } else {
                    mVideoPath = intent.getStringExtra(Constants.IP_VIDEO_PATH);
                }
            }
        }

        mBlogName = intent.getStringExtra(Constants.IP_MEDIA_BLOG);
        getSupportActionBar().setTitle(mBlogName);
        mPostId = intent.getLongExtra(Constants.IP_MEDIA_POST_ID, -1L);

        final String caption = intent.getStringExtra(Constants.IP_MEDIA_CAPTION);

        if (caption != null) {
            getSupportActionBar().setSubtitle(caption);
        }

        // The direct-URL branch hides the WebView side and shows only the player side.
        if (mVideoUrl != null && mVideoUrl.length() > 0) {
            mNonVideoLayout.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.VISIBLE);
            mExoPlayerView.setVisibility(View.VISIBLE);

            mExoPlayer = new SimpleExoPlayer.Builder(this).build();
            mExoPlayerView.setPlayer(mExoPlayer);

            prepareExoPlayer(Uri.parse(mVideoUrl));

        } else {
            /*
             * Check if video codec has iframe html
             */
            final String iframeHtml = UnitVideoPost.getVideoIFrame(mVideoCodec);

            // An iframe embedded in the codec is preferred over parsing a playable source out of
            // it.
            if (iframeHtml != null) {
                mFirebaseAnalyticsControl.logUIAction("show_video_iframe");
                mVideoLayout.setVisibility(View.GONE);
                mExoPlayerView.setVisibility(View.GONE);
                mNonVideoLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);

                // Returning false keeps any navigation inside the iframe in this WebView instead
                // of handing it to another app.
                mWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        //Let the WebView load the URL itself
                        return false;
                    }
                });


                final WebSettings webSettings = mWebView.getSettings();
                // JavaScript is on for the embedded player, and file access is off so the page
                // cannot read local files.
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(false);

                String html = "";
                html += "<html>";
                html += generateHtmlHead();
                html += generateHtmlBody(iframeHtml);
                html += "</html>";

                mWebView.loadData(html, "text/html", null);

            } else if (mVideoCodec != null) {
                mFirebaseAnalyticsControl.logUIAction("show_video_mp4");
                // A null result means the codec holds no source the player can use, which leads to
                // logging and the closing snackbar.
                final String parsedUrl = UnitPost.parseVideoSource(mVideoCodec);

                if (parsedUrl != null) {

                    mNonVideoLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mExoPlayerView.setVisibility(View.VISIBLE);

                    mExoPlayer = new SimpleExoPlayer.Builder(this).build();
                    mExoPlayerView.setPlayer(mExoPlayer);

                    prepareExoPlayer(Uri.parse(parsedUrl));

                } else {

                    FirebaseAnalyticsControl.getInstance().logUnsupportedVideoFormat(mBlogName, mPostId, "VideoActivity_onCreate");

                    showSnackbarTextInfinite(getString(R.string.video_format_not_supported), true);
                }

            } else if (mVideoPath != null) {
                mVideoLayout.setVisibility(View.VISIBLE);
                mExoPlayerView.setVisibility(View.VISIBLE);

                mExoPlayer = new SimpleExoPlayer.Builder(this).build();
                mExoPlayerView.setPlayer(mExoPlayer);

                prepareExoPlayer(Uri.parse(mVideoPath));

            } else {
                // Reached when there is no URL, codec or path, or when the media type is not
                // video.
                FirebaseAnalyticsControl.getInstance().logUnsupportedVideoFormat(mBlogName, mPostId, "VideoActivity_onCreate");

                showSnackbarTextInfinite(getString(R.string.video_format_not_supported), true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // After this call the bound view fields are null, and a second unbind throws
        // IllegalStateException.
        mUnbinder.unbind();

        if(mExoPlayer != null) {
            mExoPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this activity.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mExoPlayerView != null) {
            // Clearing playWhenReady pauses playback while the screen is hidden, and onResume sets
            // it back to true.
            mExoPlayerView.onPause();
        }

        if(mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(false);
        }

        // Runs on every pause, not only on exit. Whether the ad appears is decided by AdControl
        // for the VIDEO_ACTIVITY target.
        if (AdControl.showInterstitial(AdControl.INTERSTITIAL_TATGET.VIDEO_ACTIVITY)) {
            AdControl.displayInterstitial("video_close");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mExoPlayer != null) {
            mExoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
