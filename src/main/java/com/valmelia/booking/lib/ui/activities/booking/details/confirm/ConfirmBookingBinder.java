package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.common.Configuration;

import rx.Observable;

/**
 * Reports each state of the booking being edited to analytics: its service and number of stops.
 */
public class ConfirmBookingBinder {

    public void bind(Observable<Booking> bookings, Configuration configuration) {
        bookings.subscribe(booking -> {
            AnalyticsParams params = new AnalyticsParams();
            params.putString("service", booking.getServiceRecord() == null ? null : booking.getServiceRecord().getFilteredServiceName());
            params.putInt("stops", booking.getStops().size());
            AnalyticsLogger.logEvent("Booking_Edited", params);
        });
    }
}
