/*
 * Serves app-wide settings from one shared instance: booleans are read on each call from the
 * "remote_config" preferences and fall back to the caller's default, and the time zone is created
 * once with the class.
 */
package app.booking.core.common;

import android.content.Context;

import java.util.TimeZone;

import app.booking.lib.core.BookingApplication;

/**
 * The switches and settings the service hands the app, as last stored (the "remote_config"
 * preferences); until it does, each keeps its default. The service works in its own time zone.
 */
public class ServerSettings {

    private static final ServerSettings INSTANCE = new ServerSettings();

    private final TimeZone timeZone = TimeZone.getTimeZone("Europe/London");

    public static ServerSettings getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // Goes through BookingApplication.getInstance() on every call, so it needs
        // Application.onCreate to have run first, and it always returns the latest stored value.
        return BookingApplication.getInstance().getSharedPreferences("remote_config", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /** Whether addresses at a point come from the device's geocoder rather than the service. */
    public boolean isGoogleGeocodingEnabled() {
        return getBoolean("property_google_geocoding_enabled", false);
    }
}
