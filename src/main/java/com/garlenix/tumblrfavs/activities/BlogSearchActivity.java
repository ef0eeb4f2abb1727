/*
 * Hosts the blog search screen. onCreate injects the fragment dispatching injector, inflates the
 * layout and sets up the toolbar with an up arrow and title. supportFragmentInjector returns that
 * injector so fragments can be injected from it. The up arrow finishes with RESULT_BLOG_SEARCH and
 * an empty intent. Back uses the default behaviour and sets no result here.
 */
package com.garlenix.tumblrfavs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.dagger.component.DaggerBlogSearchActivityComponent;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import javax.inject.Inject;

public class BlogSearchActivity extends AppCompatActivity implements HasSupportFragmentInjector {
    private static final String LOGTAG = BlogSearchActivity.class.getSimpleName();

    @Inject
    DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection happens before setContentView, so the field that supportFragmentInjector
        // returns is set before the layout is inflated.
        DaggerBlogSearchActivityComponent.builder()
                .tumblrFavoritesApplicationComponent(TumblrFavoritesApplication.get(this).component())
                .build()
                .injectActivity(this);

        setContentView(R.layout.activity_blog_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_blog_search));


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow sets RESULT_BLOG_SEARCH; other items fall through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(Constants.RESULT_BLOG_SEARCH, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public DispatchingAndroidInjector<Fragment> supportFragmentInjector() {
        return dispatchingAndroidInjector;
    }
}
