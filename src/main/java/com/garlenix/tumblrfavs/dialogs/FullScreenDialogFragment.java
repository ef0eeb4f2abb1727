/*
 * The Builder writes title, button text, content class name and content arguments into the
 * arguments bundle, and sets the listeners directly on the instance. onCreateView inflates the
 * layout, applies those texts and creates the content fragment by class name only on first
 * creation. Both buttons forward to the content, which decides when to call confirm or discard
 * back on this controller; each of those notifies its listener and then dismisses. The listeners
 * live only in fields, so a fragment the system recreates has none, and confirm and discard then
 * just dismiss.
 */
package com.garlenix.tumblrfavs.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garlenix.tumblrfavs.R;

/**
 * A dialog that fills the screen and hosts a content fragment implementing
 * {@link FullScreenDialogContent}. The content drives it through {@link FullScreenDialogController}:
 * its confirm result reaches the {@link OnConfirmListener}, a discard the {@link OnDiscardListener}.
 */
public class FullScreenDialogFragment extends DialogFragment implements FullScreenDialogController {

    public interface OnConfirmListener {
        void onConfirm(Bundle result);
    }

    public interface OnDiscardListener {
        void onDiscard();
    }

    /**
     * Keys of the arguments bundle that the Builder writes and onCreateView reads.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_CONFIRM_BUTTON = "confirmButton";
    private static final String ARG_CONTENT_CLASS = "contentClass";
    private static final String ARG_CONTENT_ARGUMENTS = "contentArguments";

    /**
     * Set only by Builder.build; null after the system recreates the fragment.
     */
    private OnConfirmListener mOnConfirmListener;
    private OnDiscardListener mOnDiscardListener;
    private Button mConfirmButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog takes the app's no-action-bar theme, and the layout's toolbar serves as its
        // title bar.
        setStyle(STYLE_NORMAL, R.style.AppTheme_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_screen_dialog, container, false);
        Toolbar toolbar = view.findViewById(R.id.full_screen_dialog_toolbar);
        // The arguments hold resource ids, not text, so Builder.setTitle and setConfirmButton must
        // be given valid ids.
        toolbar.setTitle(getArguments().getInt(ARG_TITLE));
        mConfirmButton = view.findViewById(R.id.full_screen_dialog_confirm);
        mConfirmButton.setText(getArguments().getInt(ARG_CONFIRM_BUTTON));
        // The buttons do not confirm or discard on their own; the content fragment decides whether
        // to call back into this controller.
        mConfirmButton.setOnClickListener(v -> getContent().onConfirmClick(this));
        view.findViewById(R.id.full_screen_dialog_discard).setOnClickListener(v -> getContent().onDiscardClick(this));

        // After a restore the child fragment manager has already recreated the content, so adding
        // it again would create a second copy.
        if (savedInstanceState == null) {
            // The fragment factory creates the content by class name, so the class needs a public
            // no-argument constructor.
            Fragment content = getChildFragmentManager().getFragmentFactory().instantiate(
                    requireContext().getClassLoader(), getArguments().getString(ARG_CONTENT_CLASS));
            content.setArguments(getArguments().getBundle(ARG_CONTENT_ARGUMENTS));
            getChildFragmentManager().beginTransaction().add(R.id.full_screen_dialog_content, content).commit();
        }
        return view;
    }

    /**
     * The content uses the controller as soon as its activity is created, also after a restore.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        // Every child of this fragment must implement FullScreenDialogContent, or the cast that
        // follows throws ClassCastException.
        super.onAttachFragment(childFragment);
        ((FullScreenDialogContent) childFragment).onDialogCreated(this);
    }

    private FullScreenDialogContent getContent() {
        // Looked up on each use rather than cached, so it finds the content instance recreated
        // after a restore.
        return (FullScreenDialogContent) getChildFragmentManager().findFragmentById(R.id.full_screen_dialog_content);
    }

    @Override
    public void setConfirmButtonEnabled(boolean enabled) {
        // Valid only after onCreateView has set mConfirmButton.
        mConfirmButton.setEnabled(enabled);
    }

    @Override
    public void confirm(Bundle resultData) {
        if (mOnConfirmListener != null) {
            mOnConfirmListener.onConfirm(resultData);
        }
        // The listener runs before dismiss, while the dialog is still shown.
        dismiss();
    }

    @Override
    public void discard() {
        if (mOnDiscardListener != null) {
            mOnDiscardListener.onDiscard();
        }
        dismiss();
    }

    @Override
    public void discardFromExtraAction(int actionId, Bundle resultDataForExtraAction) {
        // The action id and its result are ignored; this acts as a plain discard.
        discard();
    }

    public static class Builder {
        private final Bundle mArguments = new Bundle();
        private OnConfirmListener mOnConfirmListener;
        private OnDiscardListener mOnDiscardListener;

        public Builder(Context context) {
        }

        public Builder setTitle(int titleResId) {
            mArguments.putInt(ARG_TITLE, titleResId);
            return this;
        }

        public Builder setConfirmButton(int textResId) {
            mArguments.putInt(ARG_CONFIRM_BUTTON, textResId);
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            mOnConfirmListener = listener;
            return this;
        }

        public Builder setOnDiscardListener(OnDiscardListener listener) {
            mOnDiscardListener = listener;
            return this;
        }

        public Builder setContent(Class<? extends Fragment> contentClass, Bundle contentArguments) {
            mArguments.putString(ARG_CONTENT_CLASS, contentClass.getName());
            // contentArguments may be null, in which case the content fragment gets no arguments.
            mArguments.putBundle(ARG_CONTENT_ARGUMENTS, contentArguments);
            return this;
        }

        public FullScreenDialogFragment build() {
            FullScreenDialogFragment dialog = new FullScreenDialogFragment();
            dialog.setArguments(mArguments);
            // Listeners go onto the instance, not into the arguments, because a bundle cannot hold
            // them.
            dialog.mOnConfirmListener = mOnConfirmListener;
            dialog.mOnDiscardListener = mOnDiscardListener;
            return dialog;
        }
    }
}
