/*
 * Builds one analytics event per call from state read at that moment: the latest service and pin
 * point from two BehaviorSubjects, a vehicle count kept up to date by a subscription, and the
 * current user. init must run first, because logging reads the subjects and the login manager it
 * stores. The class also listens for availability, so each availability answer is logged as an
 * event of its own.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesPresenter;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.LatLng2;

import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Logs the pickup screen's events ("BookingPickup"), each with the chosen service, the pin's
 * point (none while the map moves), the vehicles in sight and the user's profile.
 */
public class BookingPickupAnalyticsPresenter implements ServicesPresenter.Listener {

    private BehaviorSubject<BookingService> service;
    private BehaviorSubject<LatLng2> coordinates;
    private LoginManager loginManager;
    /**
     * Size of the last vehicle list received; it stays 0 until the first list arrives.
     */
    private int vehiclesInSight;

    public void init(BehaviorSubject<BookingService> service, BehaviorSubject<LatLng2> coordinates,
                     Observable<List<VehicleInfo>> vehicles, LoginManager loginManager) {
        this.service = service;
        this.coordinates = coordinates;
        this.loginManager = loginManager;
        // The count is kept between events, so a log call reads a stored number instead of waiting
        // on the vehicle stream.
        vehicles.subscribe(list -> vehiclesInSight = list.size());
    }

    public void logBookingPickupEvent(String event) {
        logBookingPickupEvent(event, null);
    }

    public void logBookingPickupEvent(String event, String action) {
        AnalyticsParams params = new AnalyticsParams();
        params.putString("event", event);
        if (action != null) {
            params.putString("action", action);
        }
        // getValue gives the subject's latest item, or null before any has arrived; a missing
        // service or point just leaves its key out of the event.
        if (service.getValue() != null) {
            params.putString("service", service.getValue().getFilteredServiceName());
        }
        LatLng2 point = coordinates.getValue();
        if (point != null) {
            params.putString("point", point.key().toString());
        }
        params.putString("vehicles", String.valueOf(vehiclesInSight));
        User user = loginManager.getCurrentUser();
        if (user != null) {
            params.putString("profile", String.valueOf(user.getProfile()));
        }
        AnalyticsLogger.logEvent("BookingPickup", params.build());
    }

    /**
     * Logs the service held in the subject, not the argument. The action text comes from the flag,
     * e.g. available=false gives "not available".
     */
    @Override
    public void onAvailabilityReceived(BookingService service, ResponseTimeRange range, boolean available) {
        logBookingPickupEvent("Availability", available ? "available" : "not available");
    }
}
