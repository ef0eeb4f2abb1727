// Stand-in for the rating dialog library typed for AndroidX (its served 1.0.8 build extends the old
// support-library AppCompatDialog, and 2.0.0 has another API): a dialog with an icon, a title, a
// rating bar and two button texts. A rating at or above the threshold (3) calls the
// threshold-cleared listener, a lower one the threshold-failed listener; it shows no feedback form.
package com.codemybrainsout.ratingdialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

public class RatingDialog extends AppCompatDialog {
    private static final int THRESHOLD = 3;
    private final RatingBar mRatingBar;
    private final TextView mPositiveButton;
    private final TextView mNegativeButton;

    private RatingDialog(Context context, Builder builder) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(builder.mIcon);
        layout.addView(icon);
        TextView title = new TextView(context);
        title.setText(builder.mTitle);
        title.setTextColor(ContextCompat.getColor(context, builder.mTitleTextColor));
        layout.addView(title);
        mRatingBar = new RatingBar(context);
        mRatingBar.setNumStars(5);
        // A listener left unset makes this lambda throw NullPointerException when the rating
        // changes; the library checks for unset listeners and falls back to its own defaults.
        mRatingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            boolean cleared = rating >= THRESHOLD;
            builder.mRatingListener.onRatingSelected(rating, cleared);
            if (cleared) {
                builder.mThresholdClearedListener.onThresholdCleared(this, rating, true);
            } else {
                builder.mThresholdFailedListener.onThresholdFailed(this, rating, false);
            }
        });
        layout.addView(mRatingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The buttons are bare TextViews with no click handling, so tapping one neither dismisses
        // the dialog nor calls anything, unlike the library's buttons.
        mNegativeButton = button(context, builder.mNegativeText, builder.mNegativeTextColor);
        layout.addView(mNegativeButton);
        mPositiveButton = button(context, builder.mPositiveText, builder.mPositiveTextColor);
        layout.addView(mPositiveButton);
        setContentView(layout);
    }

    private static TextView button(Context context, String text, int colorRes) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, colorRes));
        return button;
    }

    public RatingBar getRatingBarView() {
        return mRatingBar;
    }

    public TextView getPositiveButtonTextView() {
        return mPositiveButton;
    }

    public TextView getNegativeButtonTextView() {
        return mNegativeButton;
    }

    public static class Builder {
        public interface RatingThresholdClearedListener {
            void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingThresholdFailedListener {
            void onThresholdFailed(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
        }

        public interface RatingDialogListener {
            void onRatingSelected(float rating, boolean thresholdCleared);
        }

        public interface RatingDialogFormListener {
            void onFormSubmitted(String feedback);
        }

        private final Context mContext;
        private Drawable mIcon;
        private String mTitle, mPositiveText, mNegativeText;
        private int mTitleTextColor, mPositiveTextColor, mNegativeTextColor;
        private RatingThresholdClearedListener mThresholdClearedListener;
        private RatingThresholdFailedListener mThresholdFailedListener;
        private RatingDialogListener mRatingListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder icon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder titleTextColor(int colorRes) {
            mTitleTextColor = colorRes;
            return this;
        }

        public Builder positiveButtonText(String text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeButtonText(String text) {
            mNegativeText = text;
            return this;
        }

        public Builder positiveButtonTextColor(int colorRes) {
            mPositiveTextColor = colorRes;
            return this;
        }

        public Builder negativeButtonTextColor(int colorRes) {
            mNegativeTextColor = colorRes;
            return this;
        }

        /**
         * The colour is ignored here; the library tints the rating bar with it.
         */
        public Builder ratingBarColor(int colorRes) {
            return this;
        }

        /**
         * The URL is ignored here; the library opens it from its default threshold-cleared action.
         */
        public Builder playstoreUrl(String url) {
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener listener) {
            mThresholdClearedListener = listener;
            return this;
        }

        public Builder onThresholdFailed(RatingThresholdFailedListener listener) {
            mThresholdFailedListener = listener;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener listener) {
            mRatingListener = listener;
            return this;
        }

        /**
         * The listener is dropped, as this stub has no feedback form to submit.
         */
        public Builder onRatingBarFormSumbit(RatingDialogFormListener listener) {
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(mContext, this);
        }
    }
}
