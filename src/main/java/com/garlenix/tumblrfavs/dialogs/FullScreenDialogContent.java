/*
 * Declares the callbacks a full-screen dialog's content receives: creation with its controller,
 * and confirm, discard or extra-menu clicks, each returning a boolean.
 */
package com.garlenix.tumblrfavs.dialogs;

import android.view.MenuItem;

public interface FullScreenDialogContent {
    void onDialogCreated(FullScreenDialogController dialog);
    boolean onConfirmClick(FullScreenDialogController dialog);
    boolean onDiscardClick(FullScreenDialogController dialog);
    boolean onExtraActionClick(MenuItem item, FullScreenDialogController dialog);
}
