/*
 * Hosts PasswordConfirmationFragment the same way across recreation, adding it under a tag only on
 * first creation. It also owns a separate dialog container that shows communication errors over
 * the fragment. The fragment sends errors to showError, which pushes an error dialog onto the back
 * stack and makes the container visible. Either the dialog's callback or a back press hides the
 * container again. finishWithSuccess returns RESULT_OK.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class PasswordConfirmationActivity extends BaseActivity {
    private static final String fragmentTag = PasswordConfirmationFragment.class.getName();

    /**
     * Replaces whatever is in dialog_container under the fixed tag "dialog_" and records the
     * change on the back stack under the dialog's class name, so a back press pops it. commit is
     * asynchronous, unlike the commitNow used for the main fragment.
     */
    private void addDialogFragment(Fragment dialogFragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dialog_container, dialogFragment, "dialog_");
        fragmentTransaction.addToBackStack(dialogFragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public static Intent intent(Context context) {
        return new Intent(context, PasswordConfirmationActivity.class);
    }

    PasswordConfirmationFragment fragment;

    @Override
    protected void injectViews() {
        configureToolbar();
        toolbar.setTitle(R.string.edit_profile_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_password_confirmation);

        if (savedInstanceState == null) {
            fragment = PasswordConfirmationFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragmentTag);
            transaction.commitNow();
        } else {
            fragment = (PasswordConfirmationFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
        injectViews();
    }


    /**
     * Hides the dialog container before the default handling pops the back stack, so the empty
     * container is not left visible after the dialog is removed.
     */
    @Override
    public void onBackPressed() {
        findViewById(R.id.dialog_container).setVisibility(View.GONE);
        super.onBackPressed();
    }

    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hides the keyboard and shows the container before the dialog is added.
     */
    public void showError(BookingException e) {
        KeyboardUtils.hideKeyboard(this);
        findViewById(R.id.dialog_container).setVisibility(View.VISIBLE);
        // The result callback brings the keyboard back and hides the container, whatever the
        // result value.
        addDialogFragment(CommunicationErrorDialog.newInstance(DialogOptions.create().setException(e), result -> {
            KeyboardUtils.showKeyboard(this);
            findViewById(R.id.dialog_container).setVisibility(View.GONE);
        }));
    }
}
