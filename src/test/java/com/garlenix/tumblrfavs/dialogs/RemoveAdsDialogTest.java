/*
 * Shows RemoveAdsDialog over MainActivity with ads on and two interstitials counted, and checks
 * its three controls. The checkbox turns off the app state flag that lets the dialog show. Yes
 * closes the dialog without starting anything, and no closes it and starts ShoppingCartActivity.
 * show builds and shows a fresh dialog each time, so each button is tried on its own instance.
 */
package com.garlenix.tumblrfavs.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.garlenix.tumblrfavs.AppStateManager;
import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.RemoteConfigRule;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.MainActivity;
import com.garlenix.tumblrfavs.activities.ShoppingCartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsDialogTest {
    @Rule
    public RemoteConfigRule remoteConfig = new RemoteConfigRule();

    private static RemoveAdsDialog show(MainActivity activity) {
        // as MainActivity shows it when a blog gallery closes
        RemoveAdsDialog dialog = new RemoveAdsDialog(activity);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }

    @Test
    public void yesKeepsTheAdsNoOpensTheShopAndTheBoxStopsTheDialog() {
        // Ads are on and two interstitials were shown: the dialog is due in this session.
        remoteConfig.set("app_rc_ads_show_ads", true);
        AppStateManager state = TumblrFavoritesApplication.getInstance().getAppStateManager();
        state.incInterstitialDisplayCnt();
        state.incInterstitialDisplayCnt();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents MainActivity started while setting up are dropped, so the later null check sees
        // only what the dialog's buttons start.
        shadowOf(activity).clearNextStartedActivities();

        RemoveAdsDialog keep = show(activity);
        keep.findViewById(R.id.checkBox).performClick();
        // The checkbox takes effect on its own click, before any button is pressed.
        assertFalse(state.getShowRemoveAdsDialog());
        keep.findViewById(R.id.btn_yes).performClick();
        assertFalse(keep.isShowing());
        // Yes starts no activity: the queue emptied above stays empty.
        assertNull(shadowOf(activity).getNextStartedActivity());

        RemoveAdsDialog remove = show(activity);
        remove.findViewById(R.id.btn_no).performClick();
        assertFalse(remove.isShowing());
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
