package com.valmelia.booking.lib.model;

/**
 * An extra asked for with a booking (a child seat, a pet), with how many.
 */
public class BookingExtra extends ParcelableModel {

    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
