/*
 * Serializable range of minutes that prints itself compactly; only the upper bound has a getter.
 */
package com.valmelia.booking.lib.model;

import java.io.Serializable;

/**
 * How many minutes a vehicle takes to reach the pickup: "4-7", or "4" when both ends agree.
 */
public class ResponseTimeRange implements Serializable {

    private final int min;
    private final int max;

    public ResponseTimeRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    @Override
    public String toString() {
        // Example: 4 and 7 give "4-7", and 5 and 5 give "5".
        return min == max ? String.valueOf(min) : min + "-" + max;
    }
}
