package com.valmelia.booking.lib.log;

import android.os.Bundle;
import android.util.Log;

/**
 * Writes the app's analytics events with their parameters to the log.
 */
public class AnalyticsLogger {

    public static void logEvent(String event, Bundle params) {
        Log.i("Analytics", event + (params == null ? "" : " " + params));
    }
}
