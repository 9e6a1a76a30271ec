/*
 * Lets the confirm screen pass cancellation, the placed booking and map refreshes to its host.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.valmelia.booking.lib.model.Booking;

/**
 * What the confirm screen hands on to the screen that hosts it.
 */
public interface BookingConfirmListener {

    void cancel();

    void updateBooking(Booking booking);

    void refreshMap();
}
