/*
 * Reads the device's last cached location synchronously, without asking for a new fix.
 */
package com.valmelia.booking.lib.services.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.inject.Inject;
import com.valmelia.booking.lib.utils.LocationPermissions;

/**
 * Where the device was last found (by GPS, else by the network), or null when it is not known
 * or may not be asked.
 */
public class ILocationHelper {

    private final Context context;

    @Inject
    public ILocationHelper(Context context) {
        this.context = context;
    }

    @SuppressWarnings("MissingPermission")
    public Location getCurrentLocation() {
        // Without the permission it returns null, so the LocationManager never gets the chance to
        // throw SecurityException.
        if (!LocationPermissions.isGranted(context)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A GPS fix wins even when the network one is newer. Returns null when neither provider
        // holds a fix.
        return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
