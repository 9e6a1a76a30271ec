/*
 * Fluent contract: set a code, then build the typed exception.
 */
package com.valmelia.booking.lib.exception;

/**
 * Builds an exception of the app's from an error code.
 */
public interface ExceptionBuilder<T extends BookingException> {

    ExceptionBuilder<T> setCode(int code);

    T build();
}
