/*
 * Picks the fragment for the container from the intent. A Booking extra means the confirm
 * fragment; otherwise the details fragment loads the booking by its id. Fragments are added only
 * on first creation, because the fragment manager restores them afterwards. The hosted fragment
 * gets the first say on Back. It sets this screen's result through cancel, updateBooking or
 * onBookingLoaded.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.BookingConfirmFragment;
import com.valmelia.booking.lib.ui.activities.booking.details.screen.BookingDetailsFragment;

import app.booking.lib.core.ui.base.BaseActivity;
import app.booking.lib.core.ui.base.BaseFragment;

/**
 * The screen of one booking: a new booking to confirm (with the response time the pickup
 * screen knew), hosted by the confirm fragment, or a booking the service holds, by its id.
 * A placed booking goes on to its own screen; an abandoned one closes this one.
 */
public class BookingDetailsActivity extends BaseActivity {

    /**
     * responseTimeRange may be null. onCreate reads it back with getSerializableExtra, so it
     * travels as a Serializable.
     */
    public static Intent newIntentForBooking(Context context, Booking booking, boolean isNew, ResponseTimeRange responseTimeRange) {
        return new Intent(context, BookingDetailsActivity.class)
                .putExtra("booking", (Parcelable) booking)
                .putExtra("new_booking", isNew)
                .putExtra("response_time", responseTimeRange);
    }

    /**
     * editable becomes the new-booking flag, and no response time is sent.
     */
    public static Intent createIntent(Context context, Booking booking, boolean editable) { return newIntentForBooking(context, booking, editable, null); }

    public static Intent newIntent(Context context, long bookingId) {
        return new Intent(context, BookingDetailsActivity.class).putExtra("booking_id", bookingId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_booking_details);
        Booking booking = getIntent().getParcelableExtra("booking");
        // commitNow adds the fragment before onCreate returns.
        if (savedInstanceState == null && booking != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BookingConfirmFragment.newInstance(booking,
                            (ResponseTimeRange) getIntent().getSerializableExtra("response_time"), false))
                    .commitNow();
        } else if (savedInstanceState == null) {
            // Without a booking, the id extra is used; a missing id reads as 0.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, BookingDetailsFragment.newInstance(getIntent().getLongExtra("booking_id", 0)))
                    .commitNow();
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // The fragment handles Back first. The activity closes normally only when there is no
        // fragment or the fragment declines.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Editing was abandoned: the screen closes without a booking. */
    public void cancel() {
        // The caller sees RESULT_CANCELED with no data.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /** The booking was placed: the screen that started this one opens its own screen. */
    public void updateBooking(Booking booking) {
        // The result is set before finish, so the caller receives the placed booking.
        onBookingLoaded(booking);
        finish();
    }

    /** The booking as the service holds it is this screen's result. */
    public void onBookingLoaded(Booking booking) {
        // Only sets the result, so the screen stays open; a later call replaces the earlier
        // booking.
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) booking));
    }

    /** An intent for a booking to edit, or a copy of it to place as a new one. */
    public static class Builder {

        private final Context context;
        private final Booking booking;
        private boolean editable;
        private boolean copy;

        public Builder(Context context, Booking booking) {
            this.context = context;
            this.booking = booking;
        }

        /**
         * setEditable and markAsCopy may be called in any order before build; both flags start as
         * false.
         */
        public void setEditable(boolean editable) {
            this.editable = editable;
        }

        public void markAsCopy() {
            copy = true;
        }

        /**
         * The copy flag is added on top of createIntent's extras. A copy therefore still carries
         * the same booking, with editable as its new-booking flag.
         */
        public Intent build() {
            return createIntent(context, booking, editable).putExtra("copy", copy);
        }
    }
}
