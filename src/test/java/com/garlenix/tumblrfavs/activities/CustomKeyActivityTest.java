/*
 * Tests CustomKeyActivity's flow for choosing a consumer key from the registered-apps page.
 * listAppsKeys does the WebView's part by hand. It clicks add, reports the apps page as started,
 * fetches that page itself with alice's session cookie and passes the HTML to the HtmlViewer
 * JavaScript interface, which fills the credentials list. The tests then pick a listed app into
 * the edit fields and press save. After that they check AppStateManager's custom key and
 * TumblrKeyStore's active key together, since saving and unsetting change both.
 */
package com.garlenix.tumblrfavs.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.StandInRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The custom-key screen against the stand-in's apps page, where alice has two registered apps.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomKeyActivityTest {
    /**
     * The apps page address. The request in appsPage is answered by the server StandInRule starts,
     * where alice has two apps.
     */
    private static final String APPS = "https://www.tumblr.com/oauth/apps";

    @Rule
    public StandInRule tumblr = new StandInRule();

    /** Fetches the apps page as alice's WebView session would. */
    private static String appsPage() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(APPS).openConnection();
        // The sid cookie selects whose apps page is returned; sid=alice gives alice's two apps.
        connection.setRequestProperty("Cookie", "sid=alice");
        // try-with-resources closes the stream; readAllBytes reads the whole page to its end.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Runs the main-looper tasks already due, where the activity's UI updates are posted.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the add-key flow up to the listed keys of alice's apps page. */
    private static CustomKeyActivity listAppsKeys() throws Exception {
        CustomKeyActivity activity = Robolectric.buildActivity(CustomKeyActivity.class).setup().get();
        WebView webview = activity.findViewById(R.id.webview);

        // The add button opens the register page; after registering, the WebView goes on to the
        // apps page, and its script hands the page's HTML to the bridge.
        activity.findViewById(R.id.fab_add_key).performClick();
        shadowOf(webview).getWebViewClient().onPageStarted(webview, APPS, null);
        idle();
        ((MyJavaScriptInterface) shadowOf(webview).getJavascriptInterface("HtmlViewer")).showHTML(appsPage());
        idle();
        return activity;
    }

    @Test
    public void aRegisteredAppsKeyIsSavedAsTheActiveKeyAndUnset() throws Exception {
        CustomKeyActivity activity = listAppsKeys();
        RecyclerView keys = activity.findViewById(R.id.credentials);
        // One row for each of alice's two registered apps.
        assertEquals(2, keys.getAdapter().getItemCount());

        // Tapping an app row copies its key and secret into the edit fields and shows the key
        // form.
        keys.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("aliceConsumerKey0123456789", ((EditText) activity.findViewById(R.id.et_consumer_key)).getText().toString());
        assertEquals("aliceConsumerSecret0123456789", ((EditText) activity.findViewById(R.id.et_consumer_secret)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.consumer_key_layout).getVisibility());

        // Saving stores the pair as the custom key and makes the key store use it immediately.
        activity.findViewById(R.id.btn_save_credentials).performClick();
        idle();
        TumblrFavoritesApplication app = TumblrFavoritesApplication.getInstance();
        AppStateManager state = app.getAppStateManager();
        assertEquals("aliceConsumerKey0123456789", state.getCustomKey().getKey());
        assertEquals("aliceConsumerKey0123456789", app.getTumblrKeyStore().getConsumerKey());
        assertEquals("aliceConsumerSecret0123456789", app.getTumblrKeyStore().getConsumerSecret());

        // After saving, the active key's row offers the unset button.
        View unset = keys.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.unset_key_btn);
        assertEquals(View.VISIBLE, unset.getVisibility());
        unset.performClick();
        // Unsetting asks for confirmation first; ShadowAlertDialog returns the dialog shown most
        // recently.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.custom_tumblr_key_remove_title), shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The key store returns to another key only later. Waiting for the change ensures
        // unsetting finished before the custom key is checked.
        StandInRule.await(() -> !"aliceConsumerKey0123456789".equals(app.getTumblrKeyStore().getConsumerKey()));
        assertNull(state.getCustomKey());
    }

    @Test
    public void aKeyOrSecretOfTenCharactersOrFewerIsNotSaved() throws Exception {
        CustomKeyActivity activity = listAppsKeys();
        // The key in use before the attempt; it must still be active afterwards.
        String active = TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey();
        RecyclerView keys = activity.findViewById(R.id.credentials);
        keys.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) activity.findViewById(R.id.et_consumer_secret)).setText("0123456789");

        activity.findViewById(R.id.btn_save_credentials).performClick();
        // A rejected save stores nothing, keeps the previous key active and hides the key form.
        assertNull(TumblrFavoritesApplication.getInstance().getAppStateManager().getCustomKey());
        assertEquals(active, TumblrFavoritesApplication.getInstance().getTumblrKeyStore().getConsumerKey());
        assertEquals(View.GONE, activity.findViewById(R.id.consumer_key_layout).getVisibility());
    }
}
