package com.valmelia.booking.lib.utils;

import android.os.Bundle;

/**
 * Collects an analytics event's parameters.
 */
public class AnalyticsParams {

    private final Bundle bundle = new Bundle();

    public AnalyticsParams put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public void putString(String key, String value) {
        bundle.putString(key, value);
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
