/*
 * Holds one trip of a FlightResponse, which Gson fills by reflection from the service's JSON. type
 * tells whether the trip meets an arrival or serves a departure, meetingPlace and
 * counterpartAirport say where, and dates carry each scheduled time with its status and delay.
 * Fields are private and reached only through the getters.
 */
package com.valmelia.booking.lib.network.http.response;

import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.FlightStatus;

import java.util.List;

/**
 * A flight's trip at the served airport: where the driver meets the passenger, the other airport,
 * and the flight's scheduled dates.
 */
public class AirportTrip {

    /** A scheduled date (yyyy-MM-ddTHH:mm:ss, the service's time zone) and how late it is. */
    public static class FlightDate {
        private String date;
        private FlightStatus status;
        private int delay;

        public String getDate() {
            return date;
        }

        public FlightStatus getStatus() {
            return status;
        }

        public int getDelay() {
            return delay;
        }
    }

    /**
     * Null rather than empty when the JSON has no dates; Gson leaves missing fields unset.
     */
    private List<FlightDate> dates;
    private AirportTripType type;
    private Address meetingPlace;
    private String counterpartAirport;

    public List<FlightDate> getDates() {
        return dates;
    }

    public AirportTripType getType() {
        return type;
    }

    public Address getMeetingPlace() {
        return meetingPlace;
    }

    public String getCounterpartAirport() {
        return counterpartAirport;
    }
}
