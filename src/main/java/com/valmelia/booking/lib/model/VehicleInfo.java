/*
 * Position of a vehicle with getters only; this class never sets its coordinates.
 */
package com.valmelia.booking.lib.model;

/**
 * A vehicle on the road and where it is.
 */
public class VehicleInfo {

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
