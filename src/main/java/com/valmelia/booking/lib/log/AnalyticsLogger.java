package com.valmelia.booking.lib.log;

import android.os.Bundle;

import com.valmelia.booking.lib.utils.AnalyticsParams;

import java.util.TreeSet;

/**
 * Records analytics events in the log under the "Analytics" tag: the name, then the parameters.
 */
public class AnalyticsLogger {

    public static void logEvent(String name, AnalyticsParams analyticsParams) {
        Bundle params = analyticsParams == null ? null : analyticsParams.toBundle();
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : new TreeSet<>(params.keySet())) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Logger.log("Analytics", text.toString());
    }
}
