/*
 * Fixed latitude and longitude pair, serializable through ParcelableModel so it can be passed in a
 * bundle.
 */
package com.valmelia.booking.lib.model;

/**
 * A point on the map: where a vehicle or a stop is.
 */
public class MapPoint extends ParcelableModel {

    private final double latitude;
    private final double longitude;

    public MapPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
