/*
 * Opens VideoActivity with the Intents the gallery pager sends and checks what plays. The source
 * is a video URL, a downloaded file's path when the URL is empty, or an embed code whose video
 * source element is extracted; an iframe post is shown in the WebView instead of the player. open
 * builds the common extras and idles the main looper, and playing reads the URI of the
 * PlayerView's current item, or null when no player was attached. Embed code with no playable
 * source gets a snackbar whose action closes the screen. setUp calls
 * GalleryActivityTest.forgetEarlierTestsSnackbars before each test, so only this test's snackbar
 * is found by id.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.adapters.PhotoPagerAdapterTest;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The video screen as the gallery's pager opens it: with the video's URL, with the post's embed
 * code (an embedded post of the Tumblr stand-in shows its iframe), or with the path of a
 * downloaded video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * Provides the Tumblr server and the sign-in that the embedded-post test needs to open a
     * gallery.
     */
    @Rule
    public StandInRule tumblr = new StandInRule();

    @Before
    public void setUp() throws ReflectiveOperationException {
        GalleryActivityTest.forgetEarlierTestsSnackbars();
    }

    /**
     * Every Intent carries the same type, blog, post and caption extras; the caller's one extra
     * decides the source (a URL, an embed code or anything else the screen reads).
     */
    private static VideoActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("com.garlenix.tumblrfavsmediaType", "video")
                .putExtra("com.garlenix.tumblrfavsmediaBlogTitle", "daily-cats")
                .putExtra("com.garlenix.tumblrfavsmediaPostId", 1003L)
                .putExtra("com.garlenix.tumblrfavsmediaCaption", "Cat chasing a laser")
                .putExtra(extra, value);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Idling lets the player or snackbar set up through the main looper appear before the test
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String playing(VideoActivity activity) {
        Player player = ((PlayerView) activity.findViewById(R.id.video_view)).getPlayer();
        // A null player means the screen chose not to play, as for an iframe post or a refused
        // embed code; otherwise the current media item's URI is the source it picked.
        return player == null ? null : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void playsTheVideosUrlOrTheDownloadedFile() {
        VideoActivity activity = open("com.garlenix.tumblrfavsvideoUrl", "https://vt.media.tumblr.com/tumblr_v1003_480.mp4");
        assertEquals("https://vt.media.tumblr.com/tumblr_v1003_480.mp4", playing(activity));
        // The blog title and caption extras become the action bar's title and subtitle.
        assertEquals("daily-cats", activity.getSupportActionBar().getTitle());
        assertEquals("Cat chasing a laser", activity.getSupportActionBar().getSubtitle());
        // The WebView stays hidden while a direct video plays.
        assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());

        // an empty URL falls back on the file, which stops while the screen is left
        ActivityController<VideoActivity> file = Robolectric.buildActivity(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VideoActivity.class).putExtra("com.garlenix.tumblrfavsmediaType", "video").putExtra("com.garlenix.tumblrfavsvideoUrl", "")
                .putExtra("com.garlenix.tumblrfavsvideoPath", "/sdcard/TumblrExplorer/alice/Videos/mediaUri-1.mp4")).setup();
        // Here the URL extra is the empty string, and the path extra is played exactly as given.
        assertEquals("/sdcard/TumblrExplorer/alice/Videos/mediaUri-1.mp4", playing(file.get()));
        Player player = ((PlayerView) file.get().findViewById(R.id.video_view)).getPlayer();
        // Pausing the controller clears playWhenReady and resuming sets it again, on the same
        // player instance, so playback follows the screen's lifecycle.
        file.pause();
        assertFalse(player.getPlayWhenReady());
        file.resume();
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void anEmbeddedPostOfAGalleryShowsItsIframe() {
        tumblr.signInAlice();
        // The retro-clips blog holds one post, and the await waits for it to be listed before the
        // pager opens on it.
        GalleryActivity gallery = GalleryActivityTest.openBlog("retro-clips", false);
        StandInRule.await(() -> GalleryActivityTest.grid(gallery).getAdapter().getItemCount() == 1);
        gallery.openPager(0);

        // The Intent that the pager's tap would start is fed to a fresh VideoActivity, so the
        // screen is checked with exactly what the gallery sends.
        VideoActivity iframe = Robolectric.buildActivity(VideoActivity.class, PhotoPagerAdapterTest.tap(gallery, 0)).setup().get();

        assertNull(playing(iframe));
        assertEquals(View.VISIBLE, iframe.findViewById(R.id.webView).getVisibility());
        // The loaded HTML must contain the iframe's embed URL, which shows the post's code was
        // loaded as data into the WebView.
        assertTrue(shadowOf((WebView) iframe.findViewById(R.id.webView)).getLastLoadData().data
                .contains("src=\"https://www.youtube.com/embed/M7lc1UVf-VE\""));
    }

    @Test
    public void anEmbedCodePlaysItsVideoSourceOrIsRefused() {
        // The markup uses single-quoted attributes, and the src of its source element is what must
        // play.
        VideoActivity video = open("com.garlenix.tumblrfavsvideoCodec", "<video width='250' height='140' controls>"
                + "<source src='https://vt.media.tumblr.com/tumblr_v1003_480.mp4' type='video/mp4'></video>");
        assertEquals("https://vt.media.tumblr.com/tumblr_v1003_480.mp4", playing(video));

        // Markup with no video source gets no player, only a snackbar with the unsupported-format
        // message.
        VideoActivity refused = open("com.garlenix.tumblrfavsvideoCodec", "<p>A video once lived here.</p>");
        assertNull(playing(refused));
        assertEquals(refused.getString(R.string.video_format_not_supported),
                ((TextView) refused.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The screen stays open until the snackbar's action is clicked; that click finishes it.
        assertFalse(refused.isFinishing());
        refused.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(refused.isFinishing());
    }
}
