/*
 * Collects settings from three places: the brand's compiled resources, the private
 * booking_properties preferences, and ServerSettings for the flight check. The preferences can
 * override a resource or hold a generated value. Every getter is read-only except
 * getPaymentConsumerReference, which writes on its first call, so the getters can be called in any
 * order.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.FlightCheckType;

import java.util.UUID;

import app.booking.core.common.ServerSettings;
import app.booking.core.payment.model.PropertiesProvider;

/**
 * The brand's booking and payment settings (resources, a stored value overriding the registration's)
 * and this installation's consumer reference at the payment provider; how often and how far the
 * user's position is followed, the flight check (as the remote config says), and the default wait
 * after landing.
 */
@Singleton
public class BookingPropertiesProvider implements PropertiesProvider {

    private final Resources resources;
    private final SharedPreferences preferences;

    @Inject
    public BookingPropertiesProvider(Context context) {
        resources = context.getResources();
        preferences = context.getSharedPreferences("booking_properties", Context.MODE_PRIVATE);
    }

    /**
     * True: a registration is confirmed with the code the service sends; false: with the password.
     */
    public boolean isVerificationCodeEnabled() {
        // The stored boolean wins whenever the key exists; until one is stored, the brand's
        // verification_code_enabled resource decides.
        return preferences.getBoolean("verification_code_enabled", resources.getBoolean(R.bool.verification_code_enabled));
    }

    /**
     * Made once and kept, so the provider sees every card of this installation as one consumer's.
     */
    @Override
    public String getPaymentConsumerReference() {
        // The first call stores a random UUID, and apply updates the in-memory preferences at
        // once, so later calls in this process read the same value. A new one is made only when
        // the key is gone.
        String reference = preferences.getString("consumer_reference", null);
        if (reference == null) {
            reference = UUID.randomUUID().toString();
            preferences.edit().putString("consumer_reference", reference).apply();
        }
        return reference;
    }

    /**
     * This getter and the payment getters below read the brand's resources directly; unlike
     * isVerificationCodeEnabled, none has a stored override.
     */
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
        // Reads the remote setting and treats a missing one as enabled, as getFlightCheckStatus
        // does with availability.
        return ServerSettings.getInstance().getBoolean("property_flight_check_enabled", true);
    }

    /** The flight check can be on but its source out of reach. */
    public FlightCheckType getFlightCheckStatus() {
        return ServerSettings.getInstance().getBoolean("property_flight_check_available", true) ? FlightCheckType.AVAILABLE : FlightCheckType.UNAVAILABLE;
    }

    /** Minutes between landing and pickup. */
    public int getDefaultHoldOffTime() {
        return 15;
    }
}
