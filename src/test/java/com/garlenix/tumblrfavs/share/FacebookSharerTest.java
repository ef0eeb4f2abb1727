/*
 * Drives the Facebook share path from a blog gallery. The test installs a package named
 * com.facebook.katana, grants INTERNET, runs the Facebook SDK's init provider and opens
 * GalleryActivity for daily-cats. Pressing the share menu item and then the dialog's Facebook
 * button must start FacebookActivity for a result, with a feed action that links the blog address.
 * Feeding back a cancelled result, built the way the SDK builds one, must then show the
 * share-canceled toast.
 */
package com.garlenix.tumblrfavs.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing by Facebook with the Facebook app installed. The test does the device's part: the
 * package, the SDK's init provider and the INTERNET permission.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookSharerTest {
    @Rule
    public StandInRule tumblr = new StandInRule();

    @Test
    public void anInstalledFacebookGetsTheBlogAddressAndItsResultReachesTheSharer() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.garlenix.tumblrfavs.FacebookInitProvider");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra("com.garlenix.tumblrfavsblogName", (CharSequence) "daily-cats");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.action_share);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareFacebookButton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // METHOD_ARGS holds the bundle handed to the SDK: its action names the dialog and its
        // params carry the link, here the blog's https address built from the name alone.
        Bundle feed = started.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS");
        assertEquals("feed", feed.getString("action"));
        assertEquals("https://daily-cats.tumblr.com", feed.getBundle("params").getString("link"));

        // cancelled, answered as FacebookActivity answers
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookOperationCanceledException()));
        // The toast text confirms that the result travelled from onActivityResult through the SDK
        // callback to the sharer.
        assertEquals(activity.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
    }
}
