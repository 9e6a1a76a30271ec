/*
 * Gson maps the JSON strings ARRIVAL and DEPARTURE onto these constants by name.
 */
package com.valmelia.booking.lib.network.http.response;

/**
 * Whether an airport trip meets an arriving flight or takes the passenger to a departing one.
 */
public enum AirportTripType {
    ARRIVAL,
    DEPARTURE
}
