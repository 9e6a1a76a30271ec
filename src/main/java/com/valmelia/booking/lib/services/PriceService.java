/*
 * Asks the booking service to price a booking and passes on only the quoted number.
 */
package com.valmelia.booking.lib.services;

import com.google.inject.Inject;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;

import rx.Observable;

/**
 * The fare the booking service quotes for a booking as it stands.
 */
public class PriceService {

    private final WsClient wsClient;

    @Inject
    public PriceService(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public Observable<Double> getPrice(Booking booking) {
        // The answer is a JSON object. If the "price" member is missing, get returns null and the
        // resulting NPE becomes the stream's error.
        return wsClient.getPrice(booking).map(answer -> answer.get("price").getAsDouble());
    }
}
