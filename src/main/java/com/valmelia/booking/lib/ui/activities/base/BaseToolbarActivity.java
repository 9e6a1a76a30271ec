/*
 * Base for screens that have a side drawer. onCreate sets the subclass's layout and reattaches an
 * options dialog that survived recreation. injectViews wires the toolbar button and the drawer
 * header, and the dialog's choices come back through onOptionSelected. injectViews looks up
 * drawer_layout, drawer_user and drawer_profile, so the layout named by getLayoutRes must contain
 * all three ids.
 */
package com.valmelia.booking.lib.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.dialogs.ProfileOptionsDialog;

import app.booking.lib.core.ui.base.BaseActivity;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A screen with its layout's toolbar and navigation drawer: the toolbar's button opens the
 * drawer, whose profile entry offers the profile options (edit the profile, log out, delete a
 * private account, close). The subclass finds its toolbar and then calls injectViews.
 */
public abstract class BaseToolbarActivity extends BaseActivity implements ProfileOptionsDialog.ProfileOptionsListener {

    /**
     * Used only to delete the account from the profile options.
     */
    @Inject
    WsClient wsClient;

    /**
     * Set in injectViews. openDrawer and the profile click both use it, so neither may run before
     * injectViews.
     */
    private DrawerLayout drawer;

    protected abstract int getLayoutRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        // A dialog that the fragment manager restores after recreation is a new object. Setting
        // this activity as its listener again keeps its choices reaching onOptionSelected.
        ProfileOptionsDialog options = (ProfileOptionsDialog) getSupportFragmentManager().findFragmentByTag(ProfileOptionsDialog.TAG);
        if (options != null) {
            options.setListener(this);
        }
    }

    @Override
    protected void injectViews() {
        drawer = findViewById(R.id.drawer_layout);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // The toolbar's navigation button opens the drawer from the start edge.
        toolbar.getToolbar().setNavigationOnClickListener(v -> openDrawer());
        User user = loginManager.getCurrentUser();
        ((TextView) findViewById(R.id.drawer_user)).setText(user == null ? null : user.getEmail());
        findViewById(R.id.drawer_profile).setOnClickListener(v -> {
            // The drawer is closed before the dialog appears. The dialog is shown under TAG so
            // that onCreate and onOptionSelected can find it again.
            drawer.closeDrawer(GravityCompat.START);
            ProfileOptionsDialog.newInstance(this).show(getSupportFragmentManager(), ProfileOptionsDialog.TAG);
        });
    }

    public void openDrawer() {
        drawer.openDrawer(GravityCompat.START);
    }

    /** 0 edit profile, 1 log out, 2 close, 3 delete the account; each closes the options. */
    @Override
    public void onOptionSelected(int type) {
        ((ProfileOptionsDialog) getSupportFragmentManager().findFragmentByTag(ProfileOptionsDialog.TAG)).dismissDialog();
        // Type 2 matches no branch, so closing only dismisses the dialog. The lookup above expects
        // the dialog to still be attached under TAG.
        if (type == 0) {
            startActivity(ProfileEditorActivity.intent(this));
        } else if (type == 1) {
            logout();
        } else if (type == 3) {
            // The delete request runs on the io scheduler and its answer is handled on the main
            // thread. On success the user is signed out as with option 1. On failure the user
            // stays signed in and the resolved error message shows as a long toast.
            wsClient.deleteAccount(loginManager.getCurrentUser())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(answer -> logout(), e -> Toast.makeText(this,
                            new BookingErrorResolver().getErrorMessage(new BookingException(e)), Toast.LENGTH_LONG).show());
        }
    }

    /** Signs out and goes back to the welcome, as the only screen left. */
    private void logout() {
        // The local sign-out happens first. The NEW_TASK and CLEAR_TASK flags then drop every
        // screen of the old task, so Back cannot lead into the signed-out app.
        loginManager.logout();
        startActivity(WelcomeActivity.intent(this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
