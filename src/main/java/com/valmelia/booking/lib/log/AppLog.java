/*
 * Thin wrapper that writes error-level messages to the Android log.
 */
package com.valmelia.booking.lib.log;

import android.util.Log;

public class AppLog {

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
