/*
 * Hosts the pickup-time screen and returns the user's chosen pickup to the caller as an OK result.
 * createIntent stores the arguments bundle under the "data" extra. injectViews and the
 * PickupTimeFragment both read that same bundle. When no map is shown, injectViews restyles the
 * toolbar and pushes the content below it. The activity then places one PickupTimeFragment into
 * R.id.content. Error dialogs from the fragment go into R.id.dialog_container through
 * showDialogFragment.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class PickupTimeActivity extends BaseActivity {

    private PickupTimeFragment pickupTimeFragment;

    @Override
    protected void injectViews() {
        configureToolbar();
        // The arguments are parsed from the same "data" bundle the fragment later gets, so the
        // activity and the fragment agree on whether the map is shown.
        PickupTimeArguments arguments = new PickupTimeArguments(getIntent().getBundleExtra("data"));
        if (!arguments.isMapShown()) {
            toolbar.setBackgroundColor(Color.WHITE);
            toolbar.setTitle(R.string.pickup_time_title);
            FrameLayout layout = findViewById(R.id.content);
            // The current params are copied into RelativeLayout params so that only the top margin
            // changes; this assumes the content frame sits inside a RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layout.getLayoutParams());
            // Without the map the content starts below the toolbar and status bar. For example, a
            // 56 px toolbar and a 24 px status bar give an 80 px top margin.
            int margin = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getResources().getDimensionPixelSize(R.dimen.statusbar_height);
            params.setMargins(0, margin, 0, 0);
            layout.setLayoutParams(params);
        }
        super.injectViews();
    }

    public static Intent createIntent(Context context, PickupTimeArguments arguments){
        return new Intent(context, PickupTimeActivity.class)
                .putExtra("data", arguments.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_pickup);
        // This must follow setContentView, because it looks up R.id.content in the inflated
        // layout.
        injectViews();
        // A new fragment is added only on a fresh start. After recreation the fragment manager has
        // already restored it, so it is found by tag, which avoids stacking a second copy.
        if (savedInstanceState == null) {
            pickupTimeFragment = PickupTimeFragment.newInstance(getIntent().getBundleExtra("data"));
            FragmentTransaction
                    transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, pickupTimeFragment, PickupTimeFragment.FRAGMENT_TAG);
            // commitNow adds the fragment synchronously, so it is attached as soon as onCreate
            // returns.
            transaction.commitNow();
        } else {
            pickupTimeFragment = (PickupTimeFragment) getSupportFragmentManager().findFragmentByTag(PickupTimeFragment.FRAGMENT_TAG);
        }
    }

    public void showDialogFragment(Fragment dialogFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace keeps at most one dialog fragment in dialog_container; a new one removes the
        // previous one.
        transaction.replace(R.id.dialog_container, dialogFragment, "dialog_fragment");
        transaction.commit();
    }

    public void returnResult(BookingDate date, int holdOffTime, boolean linkEnabled, String flightNumber, BookingStop bookingStop, String departureAirport) {
        // These extra keys are the contract with whoever started this screen for a result. The
        // BookingStop is cast to Parcelable to select that putExtra overload, and finish() closes
        // the screen right after.
        setResult(Activity.RESULT_OK, new Intent().putExtra("date", date)
                .putExtra("hold_off", holdOffTime)
                .putExtra("linked", linkEnabled)
                .putExtra("flight_number", flightNumber)
                .putExtra("departureAirport", departureAirport)
                .putExtra("booking_stop", (Parcelable) bookingStop));
        finish();
    }
}
