/*
 * Hosts a ReferencesFragment for one Reference passed as a Parcelable extra. It titles the toolbar
 * with the reference type's name and returns the chosen Reference to the caller. Errors appear as
 * CommunicationErrorDialog fragments placed over the window content and pushed onto the back
 * stack. The fragment is added only on first creation, while the toolbar is set up on every
 * creation.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class ReferencesActivity extends BaseActivity {

    /**
     * The cast requires Reference to be Parcelable, and the key must match the one read in
     * onCreate.
     */
    public static Intent createIntent(Context context, Reference reference) {
        return new Intent(context, ReferencesActivity.class)
                .putExtra("reference", (Parcelable) reference);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_references);

        // The extra must be present on every creation, including recreation, because its reference
        // type supplies the toolbar title below.
        Reference reference = getIntent().getParcelableExtra("reference");

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, ReferencesFragment.newInstance(reference), ReferencesFragment.class.getName());
            transaction.commitNow();
        }

        setupToolbar(reference.getReferenceType().getName());
    }

    /**
     * The keyboard is hidden before finishing. The chosen Reference goes back under the "data" key
     * with RESULT_OK.
     */
    public void finishWithReference(Reference reference) {
        KeyboardUtils.hideKeyboard(this);
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) reference));
        finish();
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment sits in the window content with the dialog, and the
        // back-stack entry lets Back remove it again; commit is asynchronous.
        transaction.replace(android.R.id.content, fragment, "dialog_");
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    public void showException(BookingException exception) {
        // The second argument to newInstance is passed as null here.
        showFragment(CommunicationErrorDialog.newInstance(DialogOptions.create().setException(exception), null));
    }

    private void setupToolbar(String title) {
        // EchoToolbar wraps the real Toolbar that becomes the action bar. capitalize only
        // upper-cases the first character, so "cost centre" becomes "Cost centre". The action
        // bar's own title is switched off, so the text shown is the one set on the EchoToolbar.
        toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(StringUtils.capitalize(title));
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

}
