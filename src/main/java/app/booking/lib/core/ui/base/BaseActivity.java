package app.booking.lib.core.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.arellomobile.mvp.MvpDelegate;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import app.booking.lib.core.BookingApplication;

/**
 * Injects the activity's members before its own onCreate runs, and drives Moxy's presenters.
 */
public class BaseActivity extends AppCompatActivity {

    @Inject
    protected LoginManager loginManager;

    /** The screen's toolbar, once configureToolbar or the screen itself has found it. */
    public EchoToolbar toolbar;

    private MvpDelegate<BaseActivity> mvpDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) getApplication()).getInjector().injectMembers(this);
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
        getMvpDelegate().onDestroyView();
        if (isFinishing()) {
            getMvpDelegate().onDestroy();
        }
    }

    /** Makes the layout's toolbar the action bar, its arrow going back. */
    protected void configureToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar.getToolbar());
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.getToolbar().setNavigationOnClickListener(v -> onBackPressed());
    }

    /** The same, with the back arrow only when hasBack, and the title given (none when null). */
    protected void configureToolbar(boolean hasBack, String title) {
        configureToolbar();
        if (!hasBack) {
            toolbar.clearNavigationIcon();
        }
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    /** Looks up the screen's views once its layout is set; the screen calls it. */
    protected void injectViews() {
    }

    public void showDialog(DialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    public MvpDelegate<BaseActivity> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }
}
