package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.FlightCheckType;

import java.util.UUID;

/**
 * The brand's booking settings: how often and how far the user's position is followed, the
 * flight check, and the default wait after landing.
 */
@Singleton
public class BookingPropertiesProvider {

    private final SharedPreferences preferences;

    @Inject
    public BookingPropertiesProvider(Context context) {
        preferences = context.getSharedPreferences("payment", Context.MODE_PRIVATE);
    }

    /**
     * Made once and kept, so the provider sees every card of this installation as one consumer's.
     */
    public String getPaymentConsumerReference() {
        String reference = preferences.getString("consumer_reference", null);
        if (reference == null) {
            reference = UUID.randomUUID().toString();
            preferences.edit().putString("consumer_reference", reference).apply();
        }
        return reference;
    }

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
