/*
 * An error handler with an empty body; calling it does nothing.
 */
package com.valmelia.booking.lib.utils.rx;

/**
 * Where a stream's expected errors end: each caller has already taken its fallback, so nothing
 * is left to do.
 */
public class RxErrors {

    public static void handle() {
    }
}
