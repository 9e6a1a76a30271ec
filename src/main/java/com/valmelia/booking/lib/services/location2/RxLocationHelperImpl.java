/*
 * Wraps the Android LocationManager in RxJava 1 streams: one listens for live fixes until
 * unsubscribed, and the other picks the newest cached fix. Each instance is built on the
 * application context, so it holds no activity.
 */
package com.valmelia.booking.lib.services.location2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.booking.lib.core.BookingApplication;
import rx.Observable;
import rx.subscriptions.Subscriptions;

/**
 * The device's position from its location providers; both streams fail without the location
 * permission.
 */
public class RxLocationHelperImpl {

    private final LocationManager manager;

    private RxLocationHelperImpl(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static RxLocationHelperImpl get() {
        // Returns a new instance on each call. It holds only the system service.
        return new RxLocationHelperImpl(BookingApplication.getInstance());
    }

    /** Each new fix of the enabled providers, at most one per provider each minDelay ms. */
    public Observable<Location> locationsWithMinInterval(long minDelay) {
        return Observable.create(subscriber -> {
            // Each callback is passed straight on, and the stream never completes by itself.
            LocationListener listener = subscriber::onNext;
            try {
                // Only enabled providers are registered. With none enabled, the stream stays
                // silent.
                for (String provider : manager.getProviders(true)) {
                    // The minimum distance is 0, so only time limits updates. Callbacks arrive on
                    // the main looper whichever thread subscribed.
                    manager.requestLocationUpdates(provider, minDelay, 0, listener, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                subscriber.onError(e);
                return;
            }
            // Unsubscribing removes the one listener from every provider it was registered with.
            subscriber.add(Subscriptions.create(() -> manager.removeUpdates(listener)));
        });
    }

    /** The newest fix any provider still holds; an error when there is none. */
    public Observable<Location> getLastKnownLocation() {
        return Observable.fromCallable(() -> {
            Location newest = null;
            // All providers are checked, enabled or not, since a disabled one may still hold a
            // cached fix.
            for (String provider : manager.getProviders(false)) {
                Location location = manager.getLastKnownLocation(provider);
                // Fix times are compared: GPS at t=1000 and network at t=2000 gives the network
                // fix. When times are equal, the first one found stays.
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
            if (newest == null) {
                throw new IllegalStateException("No known location");
            }
            return newest;
        });
    }
}
