package app.booking.core.common;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remote configuration's values by key; a key the configuration has not delivered reads as the
 * caller's default. The service works in its own time zone.
 */
public class RemoteConfig2 {

    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private final TimeZone timeZone = TimeZone.getTimeZone("Europe/London");

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}
