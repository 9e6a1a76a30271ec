package com.valmelia.booking.lib.services;

import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.FlightCheckType;

/**
 * The brand's booking settings: how often and how far the user's position is followed, the
 * flight check, and the default wait after landing.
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
        return true;
    }

    public FlightCheckType getFlightCheckStatus() {
        return FlightCheckType.AVAILABLE;
    }

    /** Minutes between landing and pickup. */
    public int getDefaultHoldOffTime() {
        return 15;
    }
}
