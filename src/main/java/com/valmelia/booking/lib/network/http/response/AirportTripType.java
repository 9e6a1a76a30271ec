package com.valmelia.booking.lib.network.http.response;

/** Whether a transfer meets a flight that lands (arrival) or takes one that leaves (departure). */
public enum AirportTripType {
    ARRIVAL, DEPARTURE
}
