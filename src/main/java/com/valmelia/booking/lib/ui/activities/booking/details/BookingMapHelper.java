/*
 * Turns a booking's stops into map points, and holds the pickup text together with the action that
 * opens it. ConfirmBookingPresenter refreshes both through setPickupLocation on every redraw. A
 * tap calls onPickupLocationClicked, which hands the text to that action.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import app.booking.shared.config.Configuration;

import java.util.ArrayList;
import java.util.List;

import app.booking.core.common.ServerSettings;
import rx.functions.Action1;

/**
 * The map side of a booking's screen: the points of its route, and the pickup location whose
 * full text a tap on it opens.
 */
public class BookingMapHelper {

    private String pickupLocation;
    private Action1<String> pickupLocationOpener;

    public void init(BookingPropertiesProvider bookingPropertiesProvider, Configuration configuration, LoginManager loginManager, ServerSettings serverSettings) {
    }

    /**
     * There is one point per stop, in the booking's order, so the pickup is first and the drop-off
     * last; an empty stop list gives an empty list.
     */
    public List<LatLng> getRoutePoints(Booking booking) {
        List<LatLng> points = new ArrayList<>();
        for (BookingStop stop : booking.getStops()) {
            points.add(new LatLng(stop.getLatitude(), stop.getLongitude()));
        }
        return points;
    }

    /** opener gets the text when the pickup location is tapped. */
    public void setPickupLocation(String text, Action1<String> opener) {
        pickupLocation = text;
        pickupLocationOpener = opener;
    }

    public void onPickupLocationClicked() {
        // Until setPickupLocation has supplied both values, a tap does nothing.
        if (pickupLocationOpener != null && pickupLocation != null) {
            pickupLocationOpener.call(pickupLocation);
        }
    }
}
