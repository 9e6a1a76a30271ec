// Stand-in for Google Maps' CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /** Centres the area; the zoom shows its larger side across the smaller of width and height. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
        // The zoom leaves out the Mercator stretch of latitude that the real map applies, and is
        // capped at 18.
        float zoom = span <= 0 ? 18 : (float) Math.min(18, Math.log(360 * Math.max(1, Math.min(width, height) - 2 * padding) / 256.0 / span) / Math.log(2));
        return new CameraUpdate(current -> new CameraPosition(bounds.getCenter(), zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(current -> position);
    }
}
