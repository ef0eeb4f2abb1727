/*
 * Declares what content can ask of its dialog: toggle the confirm button, confirm with a result
 * Bundle, or discard, optionally from an extra action with its id and Bundle.
 */
package com.garlenix.tumblrfavs.dialogs;

import android.os.Bundle;

public interface FullScreenDialogController {
    void setConfirmButtonEnabled(boolean enabled);
    void confirm(Bundle resultData);
    void discard();
    void discardFromExtraAction(int actionId, Bundle resultDataForExtraAction);
}
