package app.booking.core.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The remote configuration's values by key; a key the configuration has not delivered reads as the
 * caller's default.
 */
public class RemoteConfig2 {

    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }
}
