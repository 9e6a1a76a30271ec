package com.valmelia.booking.lib.ui.activities.booking.details;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.ResponseTimeRange;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The screen of one booking: a new booking to confirm (with the response time the pickup
 * screen knew), or a booking the service holds, by its id. Its fragments come with the
 * booking-details screens.
 */
public class BookingDetailsActivity extends BaseActivity {

    public static Intent newIntentForBooking(Context context, Booking booking, boolean isNew, ResponseTimeRange responseTimeRange) {
        return new Intent(context, BookingDetailsActivity.class)
                .putExtra("booking", (Parcelable) booking)
                .putExtra("new_booking", isNew)
                .putExtra("response_time", responseTimeRange);
    }

    public static Intent newIntent(Context context, long bookingId) {
        return new Intent(context, BookingDetailsActivity.class).putExtra("booking_id", bookingId);
    }
}
