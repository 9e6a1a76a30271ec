/*
 * Hosts the new-password screen. On first creation it puts a NewPasswordFragment into
 * R.id.container under a fixed tag, and after recreation it looks that fragment up by the tag
 * instead of adding a second one. The fragment calls finishWithSuccess when the change succeeds,
 * which shows a toast and returns RESULT_OK to whoever started the intent.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class NewPasswordActivity extends BaseActivity {
    private static final String fragmentTag = NewPasswordFragment.class.getName();

    public static Intent intent(Context context) {
        return new Intent(context, NewPasswordActivity.class);
    }

    NewPasswordFragment fragment;

    public void finishWithSuccess() {
        Toast.makeText(this, R.string.pswd_success, Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void injectViews() {
        configureToolbar();
        toolbar.setTitle(R.string.pswd_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_simple_fragment_activity);

        if (savedInstanceState == null) {
            fragment = NewPasswordFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragmentTag);
            // commitNow runs the transaction synchronously, so the fragment is already attached
            // when injectViews runs below.
            transaction.commitNow();
        } else {
            fragment = (NewPasswordFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }
        injectViews();
    }
}
