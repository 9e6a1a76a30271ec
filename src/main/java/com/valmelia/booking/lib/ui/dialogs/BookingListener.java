/*
 * Both callbacks default to doing nothing, so an implementer overrides only what it needs.
 */
package com.valmelia.booking.lib.ui.dialogs;

/**
 * Hears when a booking dialog shows and goes.
 */
public interface BookingListener {

    default void onDialogStarted() {
    }

    default void onDialogStopped() {
    }
}
