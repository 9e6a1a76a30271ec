/*
 * Holds one booking object that the pickup presenter reads and fills in, while availability
 * answers from the services presenter overwrite its service and the stored response time range.
 * The attach methods wire it to both presenters and return it, so the two calls can be chained.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesPresenter;

/**
 * Holds the booking being made on the pickup screen: the service last checked, and its response
 * time, follow the availability answers; a cancelled booking starts again empty.
 */
public class CreateBookingService implements ServicesPresenter.Listener {

    private Booking booking = new Booking();
    private ResponseTimeRange responseTimeRange;

    public CreateBookingService attach(PickupScreenPresenter presenter) {
        presenter.setCreateBookingService(this);
        return this;
    }

    public CreateBookingService attach(ServicesPresenter presenter) {
        presenter.addListener(this);
        return this;
    }

    public void init() {
        booking = new Booking();
        responseTimeRange = null;
    }

    public Booking getBooking() {
        return booking;
    }

    public ResponseTimeRange getResponseTimeRange() {
        return responseTimeRange;
    }

    /** The booking being made carries no extras yet, so there is nothing to bring up to date. */
    public void onExtrasUpdateReceived() {
    }

    /**
     * The service is read before init replaces the booking, then set on the new one. The choice
     * survives the reset, while the response time range stays null until the next availability
     * answer.
     */
    public void onBookingCancelled() {
        BookingService service = booking.getServiceRecord();
        init();
        booking.setServiceRecord(service);
    }

    @Override
    public void onAvailabilityReceived(BookingService service, ResponseTimeRange range, boolean available) {
        booking.setServiceRecord(service);
        responseTimeRange = range;
    }
}
