/*
 * Builder over a private Bundle: puts chain on one instance, build returns that instance, and
 * toBundle hands out a copy, so later puts do not reach bundles already taken.
 */
package com.valmelia.booking.lib.utils;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * An analytics event's parameters, collected into a Bundle.
 */
public class AnalyticsParams {

    private final Bundle bundle = new Bundle();

    public AnalyticsParams putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public AnalyticsParams putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public AnalyticsParams put(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public AnalyticsParams build() {
        return this;
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }
}
