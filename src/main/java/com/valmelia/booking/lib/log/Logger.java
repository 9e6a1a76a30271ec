/*
 * Debug-level logging to the Android log, with an optional Throwable whose stack trace is
 * appended.
 */
package com.valmelia.booking.lib.log;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }
}
