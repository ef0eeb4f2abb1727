// Stand-in for FancyShowCaseView (not served): a plain overlay over the activity that shows the
// showcase's title; it draws no focus cutout. A touch closes it when closeOnTouch is set.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity mActivity;
    private DismissListener mDismissListener;

    private FancyShowCaseView(Activity activity, String title, int titleGravity, boolean closeOnTouch) {
        super(activity);
        mActivity = activity;
        setBackgroundColor(Color.argb(180, 0, 0, 0));
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(titleGravity);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (closeOnTouch) {
            setOnClickListener(v -> hide());
        }
    }

    public void show() {
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        ((ViewGroup) getParent()).removeView(this);
        if (mDismissListener != null) {
            mDismissListener.onDismiss(null);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private String mTitle;
        private int mTitleGravity;
        private boolean mCloseOnTouch;
        private DismissListener mDismissListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder focusOn(View view) {
            return this;
        }

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            mCloseOnTouch = closeOnTouch;
            return this;
        }

        public Builder titleGravity(int gravity) {
            mTitleGravity = gravity;
            return this;
        }

        public Builder dismissListener(DismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public FancyShowCaseView build() {
            FancyShowCaseView view = new FancyShowCaseView(mActivity, mTitle, mTitleGravity, mCloseOnTouch);
            view.mDismissListener = mDismissListener;
            return view;
        }
    }
}
