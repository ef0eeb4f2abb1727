/*
 * Covers the mail sharer and the missing-app alerts from GalleryActivity. gallery opens a blog
 * directly; shareFirstPost waits for the posts list, opens the pager at the first post and presses
 * its share button; press clicks a button in the latest dialog; and mail unwraps the chooser the
 * sharer started and checks its send-multiple HTML intent. Tests share a blog opened from the home
 * screen, a photo post, which needs storage permission and arrives as a content file, and a video
 * post, which arrives as its post address.
 */
package com.garlenix.tumblrfavs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.activities.GalleryActivity;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.activities.MainActivityAccountTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * Sharing from a blog gallery (the share menu item or the pager's share button) through the share
 * dialog, against the stand-in's blogs. No mail, WhatsApp or Facebook app is installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSharerTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    private GalleryActivity gallery(String blog) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) blog)
                .putExtra("com.garlenix.tumblrfavsblogTitle", (CharSequence) blog);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    /** Opens the pager on the gallery's first post and presses its share button. */
    private static void shareFirstPost(GalleryActivity activity) {
        RecyclerView posts = activity.findViewById(R.id.photosList);
        // The condition needs the adapter set and more than one item, so openPager(0) runs only
        // after the loaded posts are in the list.
        StandInRule.await(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() > 1);
        activity.openPager(0);
        // Idling the main looper runs the work the pager posted, so its views are in place before
        // the share button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_photo_share).performClick();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
    }

    /** The mail intent inside the chooser the sharer started for result 2. */
    private static Intent mail(GalleryActivity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 2 is the one the sharer uses, as the WhatsApp test also expects. The
        // chooser wraps the actual mail intent in EXTRA_INTENT.
        assertEquals(2, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent mail = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/html", mail.getType());
        return mail;
    }

    @Test
    public void aBlogOpenedFromTheHomeScreenIsMailedByItsAddress() {
        // Opening through alice's home screen card uses the intent the app builds there, rather
        // than the hand-made one from gallery().
        MainActivity main = MainActivityAccountTest.followedBlogsOfAlice(tumblr).get();
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class,
                MainActivityAccountTest.openCard(main, "daily-cats").intent).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        press(R.id.shareMailButton);

        Intent mail = mail(activity);
        assertEquals(activity.getString(R.string.share_mail_subject_blog), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text.contains("daily-cats.tumblr.com"));
        // Makes sure the host is not doubled into tumblr.com.tumblr.com when the address is built
        // from the name the card handed over.
        assertFalse(text.contains("tumblr.com.tumblr.com"));
    }

    @Test
    public void aPhotoIsMailedAsAnAttachedFile() {
        // Only the photo test grants storage writing; the photo travels as an attached file, which
        // is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity activity = gallery("daily-cats");
        shareFirstPost(activity);
        press(R.id.shareMailButton);
        // The photo case starts its chooser some time after the click, so the test polls for it
        // instead of reading it at once as the other tests do.
        StandInRule.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Intent mail = mail(activity);
        assertEquals(activity.getString(R.string.share_mail_subject_photo), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        List<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // A content scheme means the file is shared through a content URI rather than a raw file
        // path.
        assertEquals("content", files.get(0).getScheme());
    }

    @Test
    public void aVideoIsMailedByItsPostAddress() {
        GalleryActivity activity = gallery("bob-films");
        shareFirstPost(activity);
        press(R.id.shareMailButton);

        Intent mail = mail(activity);
        assertEquals(activity.getString(R.string.share_mail_subject_video), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        List<Uri> links = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The video is sent as its post's web address inside EXTRA_STREAM rather than as a file.
        assertEquals("[https://bob-films.tumblr.com/5001]", links.toString());
    }

    @Test
    public void whatsAppAndFacebookAreReportedMissing() {
        GalleryActivity activity = gallery("daily-cats");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        press(R.id.shareWhatsAppButton);
        // With no WhatsApp installed, the button opens an alert instead of starting an activity,
        // and the alert's title names the missing app.
        AlertDialog whatsApp = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.share_whatsapp_alert_title), shadowOf(whatsApp).getTitle().toString());

        // Each button press needs a fresh share dialog, so the menu item is clicked again before
        // the Facebook button.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        press(R.id.shareFacebookButton);
        AlertDialog facebook = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.share_facebook_alert_title), shadowOf(facebook).getTitle().toString());
    }
}
