/*
 * Serializable extra: a name and maximum from the service, and a count that only setCount changes.
 */
package com.valmelia.booking.lib.model;

/**
 * An extra asked for with a booking (a child seat, a pet), with how many, up to maxCount.
 */
public class BookingExtra extends ParcelableModel {

    private String name;
    private int count;
    private int maxCount;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getMaxCount() {
        return maxCount;
    }
}
