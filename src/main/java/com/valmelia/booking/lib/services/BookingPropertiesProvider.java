package com.valmelia.booking.lib.services;

import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.FlightCheckType;

import app.booking.core.common.RemoteConfig2;

/**
 * The brand's booking settings: how often and how far the user's position is followed, the
 * flight check (as the remote config says), and the default wait after landing.
 */
@Singleton
public class BookingPropertiesProvider {

    public long getRequestCoordinatesMinDelay() {
        return 5_000;
    }

    /** Metres the user must move before the map follows. */
    public float getRequestCoordinatesMinDistance() {
        return 20;
    }

    public long getFollowUserDuration() {
        return 30_000;
    }

    public boolean isFlightCheckEnabled() {
        return RemoteConfig2.getInstance().getBoolean("property_flight_check_enabled", true);
    }

    /** The flight check can be on but its source out of reach. */
    public FlightCheckType getFlightCheckStatus() {
        return RemoteConfig2.getInstance().getBoolean("property_flight_check_available", true) ? FlightCheckType.AVAILABLE : FlightCheckType.UNAVAILABLE;
    }

    /** Minutes between landing and pickup. */
    public int getDefaultHoldOffTime() {
        return 15;
    }
}
