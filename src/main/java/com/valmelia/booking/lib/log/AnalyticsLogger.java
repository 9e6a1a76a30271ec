/*
 * Writes analytics to the Android log under the "Analytics" tag rather than sending them anywhere.
 * The registration state is a single static value that each trackState call replaces.
 */
package com.valmelia.booking.lib.log;

import android.util.Log;

import com.valmelia.booking.lib.utils.AnalyticsParams;

/**
 * Records the app's analytics events and the registration's analytics state in the log.
 */
public class AnalyticsLogger {

    private static final String TAG = "Analytics";

    public enum AnalyticsState {
        ANALYTICS_STATE_BA_REGISTER,
        ANALYTICS_STATE_CA_REGISTER
    }

    private static AnalyticsState state;

    public static void logEvent(String event, AnalyticsParams params) {
        // Null params log the bare event name.
        Log.i(TAG, event + (params == null ? "" : " " + params.toBundle()));
    }

    public static void trackState(AnalyticsState newState) {
        state = newState;
        Log.i(TAG, "state " + state);
    }
}
