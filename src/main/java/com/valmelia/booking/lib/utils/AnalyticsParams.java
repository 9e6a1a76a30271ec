package com.valmelia.booking.lib.utils;

import android.os.Bundle;

/**
 * Collects the parameters of one analytics event.
 */
public class AnalyticsParams {

    private final Bundle params = new Bundle();

    public void putString(String key, String value) {
        params.putString(key, value);
    }

    public Bundle build() {
        return new Bundle(params);
    }
}
