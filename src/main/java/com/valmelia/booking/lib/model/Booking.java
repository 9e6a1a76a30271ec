package com.valmelia.booking.lib.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A booking: its service, its stops (the pickup first), the time (none for as soon as possible)
 * and, for an airport pickup, the hold-off after landing and the flight.
 */
public class Booking extends ParcelableModel {

    private long remoteId;
    private BookingService serviceRecord;
    private final List<BookingStop> stops = new ArrayList<>();
    private Date date;
    private int holdOffTime;
    private boolean linked;
    private String flightNumber;

    public long getRemoteId() {
        return remoteId;
    }

    public BookingService getServiceRecord() {
        return serviceRecord;
    }

    public void setServiceRecord(BookingService serviceRecord) {
        this.serviceRecord = serviceRecord;
    }

    public List<BookingStop> getStops() {
        return stops;
    }

    public BookingStop getPickupStop() {
        return stops.isEmpty() ? null : stops.get(0);
    }

    /** Puts the pickup first and drops the stops chosen after the old one. */
    public void setPickupStop(BookingStop stop) {
        stops.clear();
        stops.add(stop);
    }

    public BookingDate getDate() {
        return new BookingDate(date);
    }

    public void setTime(BookingDate bookingDate, int holdOffTime, boolean linked, String flightNumber) {
        this.date = bookingDate == null ? null : bookingDate.getDate();
        this.holdOffTime = holdOffTime;
        this.linked = linked;
        this.flightNumber = flightNumber;
    }

    public int getHoldOffTime() {
        return holdOffTime;
    }
}
