/*
 * Top-level body of the flights call; trips is null, not empty, when the JSON has no trips field.
 */
package com.valmelia.booking.lib.network.http.response;

import java.util.List;

/** What the service knows of a flight number: its trips. */
public class FlightResponse {

    private List<AirportTrip> trips;

    public List<AirportTrip> getTrips() {
        return trips;
    }
}
