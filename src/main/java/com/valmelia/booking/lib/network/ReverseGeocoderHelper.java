/*
 * Shared singleton that wraps the platform Geocoder in a deferred Observable. Nothing runs until
 * something subscribes, and the lookup then blocks on whatever scheduler it is subscribed on.
 */
package com.valmelia.booking.lib.network;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import app.booking.lib.core.BookingApplication;
import rx.Observable;

/**
 * The device's geocoder: the address at a point, or null when it knows none.
 */
public class ReverseGeocoderHelper {

    private static final ReverseGeocoderHelper INSTANCE = new ReverseGeocoderHelper();

    public static ReverseGeocoderHelper get() {
        return INSTANCE;
    }

    public Observable<Address> geocodeGoogleAsObservable(double latitude, double longitude) {
        return Observable.fromCallable(() -> {
            List<Address> found = new Geocoder(BookingApplication.getInstance()).getFromLocation(latitude, longitude, 1);
            // Asks for at most one result; a null or empty list emits null.
            return found == null || found.isEmpty() ? null : found.get(0);
        });
    }
}
