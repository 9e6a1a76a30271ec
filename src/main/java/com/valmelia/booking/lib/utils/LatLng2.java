/*
 * An immutable latitude and longitude pair. key() joins both values into text such as
 * "51.5,-0.12", so points with equal coordinates share a key.
 */
package com.valmelia.booking.lib.utils;

/**
 * A point on the map as the app passes it around; key() tells two points apart.
 */
public class LatLng2 {

    public final double latitude;
    public final double longitude;

    public LatLng2(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Object key() {
        return latitude + "," + longitude;
    }
}
