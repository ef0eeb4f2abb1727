/*
 * Shows a non-cancelable, title-less dialog built from the dialog_remove_ads layout, with two
 * buttons and a checkbox that all share one onClick handler. btn_yes only dismisses the dialog.
 * btn_no opens ShoppingCartActivity from the hosting activity and then dismisses. Tapping the
 * checkbox writes the inverse of its checked state to the app state manager's show-remove-ads flag
 * and leaves the dialog open. Views are bound with ButterKnife in onCreate, so the view fields are
 * null until the dialog has been created.
 */
package com.garlenix.tumblrfavs.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.TumblrFavoritesApplication;
import com.garlenix.tumblrfavs.activities.ShoppingCartActivity;

public class RemoveAdsDialog extends Dialog implements
        View.OnClickListener
{

    public AppCompatActivity mActivity;

    private Unbinder mUnbinder;

    @BindView(R.id.btn_yes)
    Button yes;

    @BindView(R.id.btn_no)
    Button no;

    @BindView(R.id.checkBox)
    CheckBox checkBox;

    private static final String TAG = "RemoveAdsDialog";
    public RemoveAdsDialog(AppCompatActivity activity) {
        super(activity, R.style.RemoveAdsDialog);
        this.mActivity = activity;
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                closeDialog();
                break;
            case R.id.btn_no:
                Intent intent = new Intent(mActivity, ShoppingCartActivity.class);
                mActivity.startActivity(intent);
                closeDialog();
                break;
            case R.id.checkBox:
                Log.d(TAG, "Show dialog again is " + checkBox.isChecked());
                // a checked box means the dialog should not be shown again
                TumblrFavoritesApplication.get(mActivity).getAppStateManager().setShowRemoveAdsDialog(!checkBox.isChecked());
                break;
            default:
                closeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_remove_ads);
        // Back presses and outside taps cannot dismiss the dialog, so the user leaves through the
        // buttons.
        setCancelable(false);
        // setContentView must run first so the bound views exist, and binding must come before the
        // setOnClickListener calls below or they would hit null fields.
        mUnbinder = ButterKnife.bind(this);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }
}
