/*
 * A stop is an Address copied from a Place, plus flight fields. merge can be called again to
 * overwrite the address part from another place while keeping the flight number, status, delay and
 * hold-off.
 */
package com.valmelia.booking.lib.model;

import java.util.Date;

/**
 * A stop of a booking: its address and, at an airport, the flight it waits for.
 */
public class BookingStop extends Address {

    private String flightNumber;
    private FlightStatus flightStatus;
    private Date scheduledArrivalDate;
    private int flightDelay;
    private int holdOffTime;
    private String departureAirport;

    public BookingStop(Place place) {
        // Copies the place's address fields rather than keeping a reference, so later changes to
        // the place's Address do not reach this stop.
        merge(place);
    }

    public void merge(Place place) {
        copy(place.getAddressReference());
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setFlightStatus(FlightStatus flightStatus) {
        this.flightStatus = flightStatus;
    }

    public boolean shouldShowFlightStatus() {
        // Either status, on time or delayed, counts.
        return flightStatus != null;
    }

    public Date getScheduledArrivalDate() {
        return scheduledArrivalDate;
    }

    public int getFlightDelay() {
        return flightDelay;
    }

    public void setFlightDelay(int flightDelay) {
        this.flightDelay = flightDelay;
    }

    public int getHoldOffTimeAsInt() {
        return holdOffTime;
    }

    public void setDepartureAirport(String departureAirport) {
        this.departureAirport = departureAirport;
    }
}
