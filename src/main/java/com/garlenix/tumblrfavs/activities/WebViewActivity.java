/*
 * Shows a URL passed in the intent inside a WebView, with an optional toolbar title and JavaScript
 * switched on only when the caller asks for it. onCreate sets up the toolbar, applies the
 * JavaScript flag, installs an error client and then loads the URL. A null URL leaves the page
 * blank. Load errors appear as a short toast. The newer request-based callback forwards to the
 * legacy one, so both API levels share that single toast. Back and up both finish the activity
 * rather than stepping back through the page history.
 */
package com.garlenix.tumblrfavs.activities;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;

    @Override
    public void onBackPressed() {
        // Does not call WebView.goBack, so a single back press leaves the screen even after
        // following links.
        WebViewActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        final String title = getIntent().getStringExtra(Constants.IP_TITLE);

        if(title != null) {
            toolbar.setTitle(title);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Defaults to false when the caller does not set the flag.
        final boolean jsEnabled = getIntent().getBooleanExtra(Constants.IP_USE_JAVASCRIPT, false);

        mWebView = findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(jsEnabled);

        // Kept as the context for the Toast inside the anonymous client.
        final WebViewActivity activity = this;

        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so it is used in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

        });

        String url = getIntent().getStringExtra(Constants.IP_URL);

        if(url != null) {
            mWebView.loadUrl(url);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
