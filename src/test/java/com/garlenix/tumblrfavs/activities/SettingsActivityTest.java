/*
 * Drives the settings screen under Robolectric. One test reads the version summary, flips the
 * animated-GIF switch and follows each link preference to the Intent it starts. The other taps the
 * version preference in bursts and answers the password dialog that the seventh quick tap opens.
 * Both tests reach the preferences through the PreferenceFragmentCompat found by
 * R.id.settings_fragment. Each click's effect is read back from the activity's shadow (its started
 * Intents), from ShadowDialog and ShadowToast, and from the application's AppStateManager, while
 * RemoteConfigRule supplies the admin password hash the dialog checks.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.garlenix.tumblrfavs.BuildConfig;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Lets a test set remote config values before the activity is built; the admin test stores its
     * password hash through it.
     */
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    @Test
    public void theVersionTheSwitchAndTheLinksOfTheSettings() throws PackageManager.NameNotFoundException {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment);

        // The summary is built from BuildConfig.VERSION_NAME, and the installed package reports
        // BuildConfig.VERSION_CODE, so the screen and the build agree.
        assertEquals("Release Version " + BuildConfig.VERSION_NAME, settings.findPreference("pref_version").getSummary().toString());
        assertEquals(BuildConfig.VERSION_CODE, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);

        // One click must leave auto-play off, so the setting starts out on in a fresh test.
        settings.findPreference("play_animated_gif").performClick();
        assertFalse(TumblrFavoritesApplication.getInstance().getAppStateManager().getAutoPlayAnimatedGif());

        settings.findPreference("pref_custom_key").performClick();
        // getNextStartedActivity removes the oldest started Intent from the shadow's queue, so
        // each click's Intent has to be taken before the next click or the checks fall out of
        // step.
        assertEquals(CustomKeyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The three arrays are parallel: index i pairs a preference key with the URL and title
        // resources its WebViewActivity Intent must carry, e.g. i = 1 is pref_terms_of_service
        // with app_tos_link and about_tos_link.
        String[] links = {"pref_privacy_statement", "pref_terms_of_service", "pref_licences"};
        int[] urls = {R.string.app_privacy_link, R.string.app_tos_link, R.string.app_licenses_link};
        int[] titles = {R.string.about_privacy_link, R.string.about_tos_link, R.string.about_license_link};
        for (int i = 0; i < links.length; i++) {
            settings.findPreference(links[i]).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            // The extra keys are the package name with url or title appended directly, with no
            // separator between them.
            assertEquals(activity.getString(urls[i]), page.getStringExtra("com.garlenix.tumblrfavsurl"));
            assertEquals(activity.getString(titles[i]), page.getStringExtra("com.garlenix.tumblrfavstitle"));
        }
    }

    /**
     * Clicks back to back without advancing the main looper's clock, so all the taps count as one
     * quick burst.
     */
    private static void tap(Preference version, int times) {
        for (int i = 0; i < times; i++) {
            version.performClick();
        }
    }

    /**
     * Fills the latest dialog's password field and confirms; idling the main looper afterwards
     * lets work the confirmation posted to the main thread run, so the toast is there when the
     * caller reads it.
     */
    private static void answerPassword(String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sevenQuickTapsOnTheVersionAskForTheAdminPassword() {
        // The hash the admin dialog checks against; the test only relies on "open sesame" being
        // accepted and "open sesam" refused.
        remoteConfig.set("app_rc_admin_pw_hash", "54ef36ec71201fdf9d1423fd26f97f6b");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Preference version = ((PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_fragment)).findPreference("pref_version");

        // Six taps, a five-second pause, then six more: twelve taps in all but never seven in one
        // burst, so no dialog may open, and the test expects the pause to start the count anew.
        tap(version, 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(version, 6);
        assertNull(ShadowDialog.getLatestDialog());

        // This tap is the seventh of the second burst, and it opens the dialog.
        tap(version, 1);
        answerPassword("open sesam");
        assertEquals("Not accepted", ShadowToast.getTextOfLatestToast());
        // The pause lets the count start again, so seven fresh taps are needed before the dialog
        // reopens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap(version, 7);
        answerPassword("open sesame");
        assertEquals("Accepted", ShadowToast.getTextOfLatestToast());
        assertTrue(TumblrFavoritesApplication.getInstance().getAppStateManager().isAdmin());
    }
}
