package app.booking.core.common;

import java.util.TimeZone;

/**
 * The switches and settings the service may hand the app; until it does, each keeps its default.
 * The service works in its own time zone.
 */
public class RemoteConfig2 {

    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    private final TimeZone timeZone = TimeZone.getTimeZone("Europe/London");

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
