package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.FlightCheckType;

import java.util.UUID;

import app.booking.core.payment.model.PropertiesProvider;

/**
 * The brand's booking settings: how often and how far the user's position is followed, the
 * flight check, and the default wait after landing.
 */
@Singleton
public class BookingPropertiesProvider implements PropertiesProvider {

    private final Resources resources;
    private final SharedPreferences preferences;

    @Inject
    public BookingPropertiesProvider(Context context) {
        resources = context.getResources();
        preferences = context.getSharedPreferences("payment", Context.MODE_PRIVATE);
    }

    /**
     * Made once and kept, so the provider sees every card of this installation as one consumer's.
     */
    @Override
    public String getPaymentConsumerReference() {
        String reference = preferences.getString("consumer_reference", null);
        if (reference == null) {
            reference = UUID.randomUUID().toString();
            preferences.edit().putString("consumer_reference", reference).apply();
        }
        return reference;
    }

    @Override
    public boolean isSandbox() {
        return resources.getBoolean(R.bool.judo_sandbox);
    }

    @Override
    public boolean isEnabledCheckAvs() {
        return resources.getBoolean(R.bool.judo_avs);
    }

    @Override
    public String getRegisterId() {
        return resources.getString(R.string.judo_register_id);
    }

    @Override
    public String getRegisterToken() {
        return resources.getString(R.string.judo_register_token);
    }

    @Override
    public String getRegisterSecret() {
        return resources.getString(R.string.judo_register_secret);
    }

    @Override
    public String getPaymentId() {
        return resources.getString(R.string.judo_payment_id);
    }

    @Override
    public String getPaymentToken() {
        return resources.getString(R.string.judo_payment_token);
    }

    @Override
    public String getPaymentSecret() {
        return resources.getString(R.string.judo_payment_secret);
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
