/*
 * Hosts the profile editor screen. On a fresh start it adds the editor fragment under a fixed tag
 * and at once launches password confirmation. After recreation it finds the existing fragment by
 * that tag and does not ask for the password again. A confirmation result other than RESULT_OK
 * closes the screen, and the fragment calls finishWithSuccess to close it with RESULT_OK.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation.PasswordConfirmationActivity;
import app.booking.lib.core.ui.base.BaseActivity;

public class ProfileEditorActivity extends BaseActivity {

    /**
     * Using the class name as the tag lets onCreate find the same fragment instance after the
     * activity is recreated.
     */
    private static final String FRAGMENT_TAG = ProfileEditorFragment.class.getName();

    ProfileEditorFragment fragment;

    public static Intent intent(Context context) {
        return new Intent(context, ProfileEditorActivity.class);
    }

    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void injectViews() {
        configureToolbar();
        toolbar.setTitle(R.string.edit_profile_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        if (savedInstanceState == null) {
            fragment = ProfileEditorFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, FRAGMENT_TAG);
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate continues.
            transaction.commitNow();
        } else {
            fragment = (ProfileEditorFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }

        injectViews();
        // The current password is confirmed before the profile can be changed.
        if (savedInstanceState == null) {
            // Request code 1 is matched in onActivityResult below.
            startActivityForResult(PasswordConfirmationActivity.intent(this), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Covers cancel and any other non-OK result, so the editor stays open only after a
        // confirmed password.
        if (requestCode == 1 && resultCode != RESULT_OK) {
            finish();
        }
    }
}
