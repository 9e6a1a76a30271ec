package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;

/**
 * The booking settings: the brand's defaults (resources), overridden by the values stored in the
 * "booking_properties" preferences.
 */
@Singleton
public class BookingPropertiesProvider {

    private final Context context;
    private final SharedPreferences preferences;

    @Inject
    public BookingPropertiesProvider(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("booking_properties", Context.MODE_PRIVATE);
    }

    /**
     * True: a registration is confirmed with the code the service sends; false: with the password.
     */
    public boolean isVerificationCodeEnabled() {
        return preferences.getBoolean("verification_code_enabled", context.getResources().getBoolean(R.bool.verification_code_enabled));
    }
}
