/*
 * Runs the main pickup screen: a PickupScreenFragment in R.id.content and, optionally, one overlay
 * fragment in R.id.dialog_container under the tag "dialog_fragment". The intent factories choose
 * whether the drawer opens on start; the one-argument form also starts a fresh task. onCreate sets
 * up the toolbar, then adds the pickup fragment or recovers it by tag, and keeps it in the
 * fragment field. Back presses, the navigation menu item and overlay dialogs are routed through
 * that field and the fragment manager.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.ui.activities.base.BaseToolbarActivity;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.annotation.ActivityExtras;

import com.valmelia.booking.lib.R;

@ActivityExtras({"com.magenta.booking.android.extra.switch_account",
        "com.magenta.booking.android.extra.logout"})
public class PickupScreenActivity extends BaseToolbarActivity {

    private static final String EXTRA_OPEN_DRAWER = "openDrawer";

    // Clearing the task removes every activity below this one, with the drawer left closed.
    public static Intent intent(Context context) {
        return intent(context, false).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent intent(Context context, boolean openDrawer) {
        return new Intent(context, PickupScreenActivity.class).putExtra(EXTRA_OPEN_DRAWER, openDrawer);
    }

    protected PickupScreenFragment fragment;

    @Override
    protected int getLayoutRes() {
        return R.layout.a_pickup;
    }

    @Override
    protected void injectViews() {
        // The title is set on the EchoToolbar, its inner Toolbar becomes the action bar, and the
        // action bar's own title is turned off.
        toolbar = (EchoToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.company_name);
        setSupportActionBar(toolbar.getToolbar());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The base injectViews runs only after toolbar has been assigned.
        super.injectViews();
    }

    @Override
    public void onBackPressed() {

        // Back first closes a dialog shown through showDialogFragment. Otherwise the pickup fragment may
        // consume it, and only then does default handling run.
        if (getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The overlay is looked up again by the same tag and removed, which leaves the pickup
            // fragment as the visible content.
            transaction.remove(getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
            transaction.commit();
        } else if (!fragment.onBackPressed()) {
            // Default back handling runs only when there is no overlay and the fragment returns
            // false.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectViews();

        if (savedInstanceState == null) {
            fragment = PickupScreenFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, fragment, PickupScreenFragment.TAG);
            // commitNow makes the fragment available before the drawer check below and before any
            // menu or back callback uses it.
            transaction.commitNow();
        } else {
            fragment = (PickupScreenFragment) getSupportFragmentManager()
                    .findFragmentByTag(PickupScreenFragment.TAG);
        }

        // A missing extra counts as false, so the drawer stays closed.
        if (getIntent().getBooleanExtra(EXTRA_OPEN_DRAWER, false)) {
            openDrawer();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigation item is handled by the fragment and consumed by returning true.
        if (item.getItemId() == R.id.action_navigation) {
            fragment.onCurrentNavigation();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showDialogFragment(Fragment dialog) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps at most one overlay in dialog_container. commit is asynchronous, so the
        // "dialog_fragment" tag lookup in onBackPressed finds the new dialog only after the
        // transaction has run.
        transaction.replace(R.id.dialog_container, dialog, "dialog_fragment");
        transaction.commit();
    }
}
