/*
 * Opens the daily-cats gallery, switches it to its full-screen pager and taps pages to check the
 * Intent each kind of page starts. A photo page starts PhotoActivity with the photo's URL, blog
 * and post id; a video page starts VideoActivity with the video URL and caption. tap is public and
 * static because VideoActivityTest reuses it to get the Intent for an embedded post.
 */
package com.garlenix.tumblrfavs.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.GalleryActivityTest;
import com.garlenix.tumblrfavs.activities.PhotoActivity;
import com.garlenix.tumblrfavs.activities.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.PhotoView;

/**
 * The gallery's full-screen pages: a tap on a photo opens it in PhotoActivity, a tap on a video
 * plays it in VideoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerAdapterTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    /** Taps the pager's page at the position and returns the screen it starts. */
    public static Intent tap(GalleryActivity activity, int position) {
        // instantiateItem builds the page view for any position directly, so a page can be tapped
        // without scrolling the pager to it.
        ViewPager pager = activity.findViewById(R.id.container);
        // The cast to PhotoView holds for video pages too, since the tap at position 3 yields a
        // VideoActivity Intent.
        PhotoView page = (PhotoView) pager.getAdapter().instantiateItem(pager, position);
        // The tap goes to the page's own listener at its centre, as a real tap would; the listener
        // picks which screen to start.
        page.getOnViewTapListener().onViewTap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        // Returns the oldest Intent not yet read, so each tap's result must be taken before the
        // next tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aTapOpensThePhotoOrPlaysTheVideo() {
        tumblr.signInAlice();
        GalleryActivity activity = GalleryActivityTest.openBlog("daily-cats", true);
        // Five pager items: post 1001 contributes more than one photo, so positions do not map one
        // to one onto posts.
        StandInRule.await(() -> GalleryActivityTest.grid(activity).getAdapter().getItemCount() == 5);
        activity.openPager(0);

        Intent photo = tap(activity, 1);   // the second photo of 1001
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("https://64.media.tumblr.com/tumblr_p1001n1_800.jpg", photo.getStringExtra("com.garlenix.tumblrfavsphotoUrl"));
        assertEquals("daily-cats", photo.getStringExtra("com.garlenix.tumblrfavsmediaBlogTitle"));
        assertEquals(1001L, photo.getLongExtra("com.garlenix.tumblrfavsmediaPostId", 0));

        Intent video = tap(activity, 3);   // 1003
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://vt.media.tumblr.com/tumblr_v1003_480.mp4", video.getStringExtra("com.garlenix.tumblrfavsvideoUrl"));
        // The caption is trimmed before comparing, since the extra may carry surrounding
        // whitespace.
        assertEquals("Cat chasing a laser", video.getStringExtra("com.garlenix.tumblrfavsmediaCaption").trim());
    }
}
