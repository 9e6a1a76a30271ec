/*
 * Base for the app's screens. It injects Guice members, forwards lifecycle callbacks to a lazily
 * created Moxy delegate, makes the layout's toolbar the action bar, and shows or dismisses dialogs
 * by tag. Dialogs shown with showDialog(dialog) are tagged with their class name, which is how
 * dismissDialog and hideProgress find them again.
 */
package app.booking.lib.core.ui.base;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.MvpDelegate;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import app.booking.core.lib.ui.base.ToolbarActivity;
import app.booking.lib.core.BookingApplication;
import app.booking.lib.core.NavigationManager;

/**
 * Injects the activity's members before its own onCreate runs, and drives Moxy's presenters.
 */
public class BaseActivity extends AppCompatActivity implements ToolbarActivity {

    @Inject
    protected LoginManager loginManager;

    @Inject
    protected NavigationManager navigationManager;

    /** The screen's toolbar, once configureToolbar or the screen itself has found it. */
    public EchoToolbar toolbar;

    /**
     * Created on first use by getMvpDelegate, so every lifecycle hook shares one delegate and its
     * presenters.
     */
    private MvpDelegate<BaseActivity> mvpDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) getApplication()).getInjector().injectMembers(this);
        // Injection runs just before this call, so the injected members are already set when the
        // superclass's onCreate triggers any callbacks.
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views detach on every destroy, but presenters are destroyed only when the activity is
        // finishing, so they outlive a rotation or other recreation.
        getMvpDelegate().onDestroyView();
        if (isFinishing()) {
            getMvpDelegate().onDestroy();
        }
    }

    /** Makes the layout's toolbar the action bar, its arrow going back. */
    protected void configureToolbar() {
        // Needs a layout already set that holds an EchoToolbar with id toolbar; without one this
        // is null and the next line throws.
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar.getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getToolbar().setNavigationOnClickListener(v -> onBackPressed());
    }

    public MvpDelegate<BaseActivity> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }

    /**
     * Finds the views and wires them; a screen overrides it.
     */
    protected void injectViews() {
    }

    /**
     * The layout's toolbar becomes the action bar, showing the title and, when asked, the back arrow.
     */
    protected void configureToolbar(boolean homeAsUp, String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar.getToolbar());
        // The title is shown through the EchoToolbar instead of the action bar's own title.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUp);
        toolbar.setTitle(title);
    }

    @Override
    public EchoToolbar getToolbar() {
        return toolbar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled by configureToolbar(true, ...) arrives here as android.R.id.home
        // and is treated as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the dialog under its class name, which dismissDialog looks up.
     */
    public void showDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    /** Shows a dialog under a tag, by which it can be found again. */
    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getSupportFragmentManager(), tag);
    }

    public void dismissDialog(Class<? extends DialogFragment> type) {
        // Only finds a dialog shown under its class name, as showDialog(dialog) does; one shown
        // under a custom tag is not found here. dismissAllowingStateLoss avoids an exception when
        // the state has already been saved.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(type.getName());
        if (dialog != null) {
            ((DialogFragment) dialog).dismissAllowingStateLoss();
        }
    }

    public void showProgress() {
        // Each call adds a new dialog tagged with ProgressDialogFragment's class name, the tag
        // hideProgress looks up.
        showDialog(ProgressDialogFragment.newInstance());
    }

    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }
}
