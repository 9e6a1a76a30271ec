/*
 * Fetches the fare the confirm screen shows for a booking, through the PriceService handed to
 * init; init must run before getPrice.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.services.PriceService;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The data the confirm screen asks for while the booking is edited: its fare.
 */
public class BookingDataHelper {

    /**
     * Null until init.
     */
    private PriceService priceService;

    public void init(BookingDatabaseHelper databaseHelper, PriceService priceService) {
        this.priceService = priceService;
    }

    /** Asked off the main thread, answered on it. */
    public Observable<Double> getPrice(Booking booking) {
        // ConfirmBookingPresenter subscribes to this on every redraw and stores the result as the
        // booking's price.
        return priceService.getPrice(booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
