package com.valmelia.booking.lib.exception;

/**
 * A payment-provider error, shown with its own message.
 */
public class JudoException extends BookingException {

    public JudoException(String message) {
        super(message);
    }
}
