/*
 * Checks that, with a package named com.whatsapp installed, sharing a blog from GalleryActivity
 * through the share dialog's WhatsApp button starts a plain-text ACTION_SEND aimed at that package
 * for request code 2. The intent's text must be the blog share string holding the blog's https
 * address.
 */
package com.garlenix.tumblrfavs.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.activities.GalleryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppSharerTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    @Test
    public void anInstalledWhatsAppGetsTheBlogAddress() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing the package is what turns this button from the missing-app alert seen in
        // MailSharerTest into a direct send.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) "daily-cats");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareWhatsAppButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        // Naming the package sends the intent straight to WhatsApp instead of through a chooser,
        // unlike the mail share.
        assertEquals("com.whatsapp", started.intent.getPackage());
        assertEquals("text/plain", started.intent.getType());
        // The expected text is formatted from the same string resource, so only the inserted
        // address is really under test.
        assertEquals(activity.getString(R.string.share_tumblr_blog_text, "https://daily-cats.tumblr.com"),
                started.intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
