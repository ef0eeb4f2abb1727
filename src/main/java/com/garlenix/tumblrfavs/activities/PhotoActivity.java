/*
 * Reads the blog name, caption and photo URL from its intent extras. The blog name becomes the
 * toolbar title, the caption view is hidden when there is no caption, and Glide loads the URL into
 * a PhotoView. The up button closes the activity.
 */
package com.garlenix.tumblrfavs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows one photo full screen, zoomable, with the blog's title and the post's caption.
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null right after setSupportActionBar with a toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final Intent intent = getIntent();
        getSupportActionBar().setTitle(intent.getStringExtra(Constants.IP_MEDIA_BLOG));

        // The caption is optional and plain text.
        final String caption = intent.getStringExtra(Constants.IP_MEDIA_CAPTION);
        final TextView captionView = findViewById(R.id.caption);
        if (caption != null) {
            captionView.setText(caption);
        } else {
            // GONE so the empty caption takes no space in the layout.
            captionView.setVisibility(View.GONE);
        }

        final PhotoView photoView = findViewById(R.id.photo);
        // Glide.with(this) ties the load to this activity's lifecycle, so it stops when the
        // activity is destroyed.
        Glide.with(this).load(intent.getStringExtra(Constants.IP_PHOTO_URL)).into(photoView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whichever activity started this one, rather than to a declared
            // parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
