package com.valmelia.booking.lib.exception;

/**
 * A value the user gave that a rule refuses, with the message that says why.
 */
public class ValidationException extends BookingException {

    public ValidationException(String message) {
        super(message);
    }
}
