package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.valmelia.booking.lib.model.BookingStop;

import java.util.Date;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The screen that finds the flight an airport pickup waits for, opened with the stop and the
 * arrival known so far. Its content comes with the pickup-time screens.
 */
public class FlightDetailsActivity extends BaseActivity {

    public static Intent newIntent(Context context, BookingStop stop, Date arrival) {
        return new Intent(context, FlightDetailsActivity.class).putExtra("booking_stop", (Parcelable) stop).putExtra("date", arrival);
    }
}
