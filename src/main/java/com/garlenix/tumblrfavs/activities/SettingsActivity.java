/*
 * Hosts a settings screen where the back and Up actions both simply finish the activity, while the
 * nested SettingsFragment builds the preference list from an XML resource and attaches listeners
 * to it by key. The animated-GIF switch pushes its new value into the shared AppStateManager. The
 * custom-key entry starts CustomKeyActivity, and the privacy, terms and licence entries each open
 * WebViewActivity with a title and URL extra. Tapping the version entry seven times within five
 * seconds of the first tap opens a password dialog. The dialog compares an MD5 hash of the typed
 * text with a hash read from Firebase Remote Config and sets or clears the admin flag in
 * AppStateManager based on the result.
 */
package com.garlenix.tumblrfavs.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.Constants;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.exceptions.HashGenerationException;
import com.garlenix.tumblrfavs.utils.HashGeneratorUtils;

public class SettingsActivity extends AppCompatActivity {

    private static final String LOGTAG = SettingsActivity.class.getSimpleName();

    public SettingsActivity() {
    }

    @Override
    public void onBackPressed() {
        // Back just finishes this activity, the same as the Up item handled in
        // onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The support action bar can be null when the theme supplies none, so the Up arrow is only
        // enabled when one exists.
        if ( this.getSupportActionBar() != null ) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {

            // android.R.id.home is the Up arrow enabled in onCreate and closes the screen like
            // back does; every other item goes to the default handling.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Preference screen that reads its entries from preferences_general and attaches one listener
     * per known key. A key missing from the XML leaves that entry without a listener, because
     * every findPreference result is null-checked.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Counts taps on the version entry within one run. It is reset to zero five seconds after
         * the run's first tap, and the admin dialog opens when it reaches exactly 7.
         */
        private int mVersionClickCnt = 0;
        /**
         * Resolved when the fragment object is constructed, so the application singleton must
         * already exist; the password dialog writes the admin flag through it.
         */
        private final AppStateManager mAppStateMgr = TumblrFavoritesApplication.getInstance().getAppStateManager();
        /**
         * Source of the stored admin password hash that showEnterPasswordDialog compares against.
         */
        private FirebaseRemoteConfig mRemoteConfig = FirebaseRemoteConfig.getInstance();
        private SharedPreferences sharedpreferences = mAppStateMgr.getAppStatePrefs();

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // hook to handle changes in the app preferences
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must run before the findPreference calls below, which look up entries in the
            // hierarchy this inflates.
            addPreferencesFromResource(R.xml.preferences_general);

            // The cast assumes play_animated_gif is declared as a switch in the XML; any other
            // preference type there would throw ClassCastException.
            SwitchPreferenceCompat pref = (SwitchPreferenceCompat) findPreference("play_animated_gif");
            if ( pref != null ) {
                pref.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // Returning true lets the preference library also store the new
                            // Boolean value; returning false would leave the stored value
                            // unchanged.
                            if ( preference.getKey().equals("play_animated_gif") ) {
                                Log.d(LOGTAG, "Autoplay of animated gif switched to " + newValue);
                                TumblrFavoritesApplication.getInstance()
                                        .getAppStateManager()
                                        .setAutoPlayAnimatedGif((Boolean) newValue);
                                return true;
                            }
                            return false;
                        }
                    }
                );
            }

            // define what happens when you click on the custom defined negative key
            Preference customKey = findPreference("pref_custom_key");
            if ( customKey != null ) {
                customKey.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if ( preference.getKey().equals("pref_custom_key") ) {
                                Log.d(LOGTAG, "Set Custom Key clicked -> open Activity ");
                                // Starts CustomKeyActivity with no extras; returning true marks
                                // the click as handled.
                                Intent intent = new Intent(getContext(), CustomKeyActivity.class);
                                startActivity(intent);
                                return true;
                            }
                            return false;
                        }
                    }
                );
            }

            // define what happens when you click on the privacy statement link
            Preference privacyStmt = findPreference("pref_privacy_statement");
            if ( privacyStmt != null ) {
                privacyStmt.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if ( preference.getKey().equals("pref_privacy_statement") ) {
                                Log.d(LOGTAG, "Privacy Link clicked -> open Privacy Statement Link ");
                                // The URL comes from the application context and the title from
                                // the fragment's resources. The extra keys are the Constants that
                                // WebViewActivity reads.
                                String url = TumblrFavoritesApplication.getAppContext()
                                        .getString(R.string.app_privacy_link);

                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra(Constants.IP_TITLE, getString(R.string.about_privacy_link));
                                intent.putExtra(Constants.IP_URL,url);
                                startActivity(intent);
                                return true;
                            }
                            return false;
                        }
                    }
                );
            }

            // define what happens when you click on the terms of service link
            Preference tosswitch = findPreference("pref_terms_of_service");
            if ( tosswitch != null ) {
                tosswitch.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if ( preference.getKey().equals("pref_terms_of_service") ) {
                                Log.d(LOGTAG, "Terms Of Service Link clicked -> open Terms Of Service Link ");
                                // Same pattern as the privacy entry, using the terms-of-service
                                // link and title strings.
                                String url = TumblrFavoritesApplication.getAppContext()
                                        .getString(R.string.app_tos_link);
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra(Constants.IP_TITLE,
                                        getString(R.string.about_tos_link));
                                intent.putExtra(Constants.IP_URL,url);
                                startActivity(intent);
                                return true;
                            }
                            return false;
                        }
                    }
                );
            }

            // define what happens when you click on the  license link
            Preference tosLicence = findPreference("pref_licences");
            if ( tosLicence != null ) {
                tosLicence.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if ( preference.getKey().equals("pref_licences") ) {
                                Log.d(LOGTAG, "Licenses Link clicked -> open Licenses Link ");
                                // Same pattern again, using the licences link and title strings.
                                String url = TumblrFavoritesApplication.getAppContext()
                                        .getString(R.string.app_licenses_link);
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra(Constants.IP_TITLE,
                                        getString(R.string.about_license_link));
                                intent.putExtra(Constants.IP_URL,url);
                                startActivity(intent);
                            }
                            return false;
                        }
                    }
                );
            }

            // define version number and count clicks on it
            Preference apkVersion = findPreference("pref_version");
            if ( apkVersion != null ) {
                // The summary reads, for example, "Debug Version " followed by the app_version
                // string; the prefix depends on the application's debug check.
                String versionInfo = TumblrFavoritesApplication.isDebugVerison() ?
                        "Debug Version" : "Release Version";
                versionInfo += " " + getString(R.string.app_version);

                apkVersion.setSummary(versionInfo);
                apkVersion.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if ( preference.getKey().equals("pref_version") ) {
                                // The first tap of a run schedules a single reset five seconds
                                // later on the current thread's looper, so all seven taps must
                                // land inside that window. Later taps in the same run schedule
                                // nothing new.
                                if ( mVersionClickCnt == 0 ) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d(LOGTAG, "Version was clicked  " + mVersionClickCnt
                                                            + ". This is not enough -> reset");
                                                    mVersionClickCnt = 0;
                                                }
                                            },
                                            5000
                                    );
                                }

                                // Trace: taps 1 to 6 raise the counter to 6, and tap 7 makes it 7
                                // and opens the dialog. An eighth tap before the reset makes it 8
                                // and does nothing, so the dialog opens at most once per run.
                                mVersionClickCnt++;
                                Log.d(LOGTAG, "Version click counter =  " + mVersionClickCnt);

                                if ( mVersionClickCnt == 7 ) {
                                    Log.d(LOGTAG, "Version was clicked  " + mVersionClickCnt + " times -> do some action now");
                                    showEnterPasswordDialog();
                                }
                            }
                            return false;
                        }
                    }
                );
            }
        }

        /**
         * Builds a dialog from dialog_enter_password with setCancelable(false), so only OK or
         * Cancel can close it. OK hashes the typed text and checks it against the Remote Config
         * value stored under the key named by app_rc_admin_pw_hash.
         */
        private void showEnterPasswordDialog() {

            LayoutInflater li = LayoutInflater.from(this.getContext());
            // Inflated with a null parent because the AlertDialog supplies the container once
            // setView attaches the view.
            View promptsView = li.inflate(R.layout.dialog_enter_password, null);

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());

            alertDialogBuilder.setView(promptsView);

            final EditText userInput = (EditText) promptsView
                    .findViewById(R.id.etPassword);

            // set dialog buttons
            alertDialogBuilder
                    .setCancelable(false)
                    .setPositiveButton(SettingsFragment.this.getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String enteredTxt = userInput.getText().toString();

                                    try {
                                        // Both this hash and the stored one are lowercased, so hex
                                        // letter case doesn't matter; for example, an upper-case
                                        // stored hash still matches.
                                        String hash = HashGeneratorUtils.generateMD5(enteredTxt).toLowerCase();
                                        Log.d(LOGTAG, "Entered password has to be verified");
                                        String savedHash = mRemoteConfig
                                                .getString(SettingsFragment.this.getString(R.string.app_rc_admin_pw_hash))
                                                .toLowerCase();

                                        // Any mismatch clears the admin flag, so a wrong entry
                                        // also revokes admin rights granted earlier.
                                        if (savedHash.equals(hash)) {
                                            Log.d(LOGTAG, "Entered password accepted");
                                            Toast.makeText(SettingsFragment.this.getContext(), "Accepted", Toast.LENGTH_SHORT).show();
                                            mAppStateMgr.setIsAdmin(true);
                                        } else {
                                            Log.d(LOGTAG, "Entered password not accepted");
                                            Toast.makeText(SettingsFragment.this.getContext(), "Not accepted", Toast.LENGTH_SHORT).show();
                                            mAppStateMgr.setIsAdmin(false);
                                        }
                                    } catch (HashGenerationException e) {
                                        // If hashing fails, only an error is logged: no toast is
                                        // shown and the admin flag keeps its previous value.
                                        Log.e(LOGTAG, "Exception occurred: Couldn't calc MD5 hash for password");
                                    }

                                }
                            })
                    .setNegativeButton(SettingsFragment.this.getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel closes the dialog without touching the admin flag or
                                    // the tap counter.
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
