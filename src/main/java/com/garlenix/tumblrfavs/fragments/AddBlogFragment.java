/*
 * Content of a full-screen dialog that asks for a blog name. The dialog hands over its controller
 * through onDialogCreated, and onActivityCreated then uses it to enable the confirm button only
 * while the text field holds non-blank text. Confirming hides the keyboard and returns the typed
 * name in a bundle under RESULT_BLOG_NAME; discarding just closes the dialog, and the keyboard is
 * also hidden whenever the fragment pauses.
 */
package com.garlenix.tumblrfavs.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garlenix.tumblrfavs.R;
import com.garlenix.tumblrfavs.dialogs.FullScreenDialogContent;
import com.garlenix.tumblrfavs.dialogs.FullScreenDialogController;

public class AddBlogFragment extends Fragment implements
        FullScreenDialogContent {

    public static final String EXTRA_NAME = "EXTRA_NAME";

    public static final String RESULT_BLOG_NAME = "RESULT_BLOG_NAME";

    /**
     * Set by onDialogCreated and dereferenced in onActivityCreated and onDiscardClick, so the
     * dialog must call onDialogCreated before the activity is created.
     */
    private FullScreenDialogController dialogController;

    /**
     * Null until onActivityCreated runs; hideKeyboard checks it, so earlier calls do nothing.
     */
    private EditText blogName;

    public AddBlogFragment() {

    }

    /**
     * Asks the input method manager to hide the soft keyboard tied to the blog name field's
     * window.
     */
    public void hideKeyboard() {
        if (blogName != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(blogName.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TextView searchBlogName = getView().findViewById(R.id.search_blog_name);
        searchBlogName.setText(getString(R.string.blog_name));

        final EditText blog = getView().findViewById(R.id.blognameField);
        blogName = blog;

        // Sets the starting state from the current text; each later edit recomputes it from the
        // trimmed text, so typing only spaces keeps the button disabled.
        dialogController.setConfirmButtonEnabled(!blog.getText().toString().isEmpty());
        blog.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                dialogController.setConfirmButtonEnabled(!s.toString().trim().isEmpty());
            }

        });
    }

    @Override
    public boolean onConfirmClick(@NonNull FullScreenDialogController dialogController) {
        Bundle resultBundle = new Bundle();
        hideKeyboard();
        // The name goes into the bundle as typed, without trimming, so surrounding spaces reach
        // the receiver.
        resultBundle.putString(RESULT_BLOG_NAME, blogName.getText().toString());
        dialogController.confirm(resultBundle);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // container is dereferenced, so this fragment must be inflated into a parent view and
        // never with a null container.
        container.setFitsSystemWindows(true);
        container.invalidate();
        return inflater.inflate(R.layout.blogsearch_fragment, container, false);
    }

    @Override
    public void onDialogCreated(@NonNull FullScreenDialogController dialogController) {
        this.dialogController = dialogController;
    }

    @Override
    public boolean onDiscardClick(@NonNull FullScreenDialogController dialogController) {
        this.dialogController.discard();
        return true;
    }

    @Override
    public boolean onExtraActionClick(@NonNull MenuItem action, @NonNull FullScreenDialogController dialogController) {
        // Shows the action's title as a short toast and returns false, unlike the confirm and
        // discard handlers, which return true.
        Toast.makeText(getContext(),  action.getTitle(), Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void onPause() {
        // Close the keyboard here
        hideKeyboard();
        super.onPause();
    }
}
