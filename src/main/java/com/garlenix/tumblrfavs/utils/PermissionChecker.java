/*
 * Runs an operation only once an Android runtime permission is held, asking the user first when it
 * is not. executeOperationWithPermissionCheck stores the request code, operation code and callback
 * as one pending request, then mayUsePermission either reports the permission held, which clears
 * that state and calls back at once with true, or starts a request, sometimes after a rationale
 * dialog. The activity must pass its onRequestPermissionsResult to this object, where a matching
 * request code clears the pending state and calls back with the outcome. Only one request is
 * pending at a time, and a new call overwrites the earlier one.
 */
package com.garlenix.tumblrfavs.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.interfaces.IPermissionCheckCallback;
import com.garlenix.tumblrfavs.interfaces.IPermissionCheckExecutor;

import javax.inject.Inject;

/**
 * Permission checker for Android M and above.
 */
public class PermissionChecker implements IPermissionCheckExecutor {
    private static final String LOGTAG = "PermissionChecker";
    private AppCompatActivity mActivity;

    /**
     * -1 means no request is pending; these three fields are always set and cleared together.
     */
    private int mPermissionCheckRequestCode = -1;
    private int mPermissionCheckOperationCode = -1;
    private IPermissionCheckCallback mPermissionCheckCallback = null;

    @Inject
    public PermissionChecker(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Checks an Android permission.
     *
     * @return true if granted; false otherwise.
     */
    private boolean mayUsePermission(final String permission,
                                     final int requestCode,
                                     @StringRes final int rationalMessageResId) {

        // Below API 23 permissions are granted at install time, so nothing needs asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // With a rationale due, the system request is deferred until the user taps yes in the
        // dialog.
        if (mActivity.shouldShowRequestPermissionRationale(permission)) {
            showPermissionRationalDialog(permission, requestCode, rationalMessageResId);
        }
        else {
            mActivity.requestPermissions(
                    new String[] {
                            permission
                    },
                    requestCode);
        }

        // False means any answer arrives later through onRequestPermissionsResult, not from this
        // call.
        return false;
    }

    private void showPermissionRationalDialog(final String permission,
                                             final int requestCode,
                                             @StringRes final int rationalMessageResId) {

        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.permission_needed_title)
                .setMessage(rationalMessageResId)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // requestPermissions exists only from API 23, hence the repeated version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mActivity.requestPermissions(
                                    new String[]{permission},
                                    requestCode);
                        }
                    }
                })
                .show();
    }

    @Override
    public void executeOperationWithPermissionCheck(String permission, int requestCode, int operationCode,
                                                    @StringRes int rationalMessageResId,
                                                    IPermissionCheckCallback callback) {

        // Stored before the check, because a request started inside mayUsePermission is matched
        // against these fields when its result comes back.
        mPermissionCheckRequestCode = requestCode;
        mPermissionCheckOperationCode = operationCode;
        mPermissionCheckCallback = callback;

        // Cleared before the callback runs, so a new check started from within the callback keeps
        // its own pending state.
        if (mayUsePermission(permission, requestCode, rationalMessageResId)) {
            mPermissionCheckRequestCode = -1;
            mPermissionCheckOperationCode = -1;
            mPermissionCheckCallback = null;

            callback.permissionCheckCallback(requestCode, operationCode, true);
        }
    }

    /**
     * Must be called from the activity's own result handler; nothing here registers for it.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A result for the pending request code calls back, granted only for a single granted
        // permission. Results for other request codes leave the pending state as it is.
        if (requestCode == mPermissionCheckRequestCode) {

            mPermissionCheckRequestCode = -1;
            // Copied to locals and reset before calling back, so a check started inside the
            // callback is not wiped out.
            int operationCode = mPermissionCheckOperationCode;
            mPermissionCheckOperationCode = -1;
            IPermissionCheckCallback callback = mPermissionCheckCallback;
            mPermissionCheckCallback = null;

            // For example, {PERMISSION_GRANTED} gives true, while an empty array or two results
            // gives false.
            callback.permissionCheckCallback(requestCode, operationCode,
                    grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }
}
