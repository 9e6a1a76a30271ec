/*
 * Decides whether a booking can still be rated; init stores the database, properties and
 * web-service client it is handed, while canRate reads only the booking itself.
 */
package com.valmelia.booking.lib.ui.activities.booking.rating;

import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;

/**
 * The ratings of finished journeys: what the booking screen needs to show and give them.
 */
public class RatingHelper {

    private BookingDatabaseHelper database;
    private BookingPropertiesProvider propertiesProvider;
    private WsClient wsClient;

    public void init(BookingDatabaseHelper database, BookingPropertiesProvider propertiesProvider, WsClient wsClient) {
        this.database = database;
        this.propertiesProvider = propertiesProvider;
        this.wsClient = wsClient;
    }

    /** A journey is rated once, when it is over. */
    public boolean canRate(Booking booking) {
        // The constant comes first, so a null status gives false instead of throwing; a completed
        // booking that already carries a rating also gives false.
        return "COMPLETED".equals(booking.getStatus()) && booking.getRating() == null;
    }
}
