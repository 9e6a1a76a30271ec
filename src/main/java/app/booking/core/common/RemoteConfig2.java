package app.booking.core.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The values the booking service sets for the app at run time; a value it has not set reads as
 * the caller's default.
 */
public class RemoteConfig2 {

    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    private final Map<String, Object> values = new HashMap<>();

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }

    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
