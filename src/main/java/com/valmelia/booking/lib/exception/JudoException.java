/*
 * Provider errors take their text as the custom message, which the resolver shows first.
 */
package com.valmelia.booking.lib.exception;

/**
 * A payment-provider error, shown with its own message.
 */
public class JudoException extends BookingException {

    public JudoException(String message) {
        super(0, null, message, null);
    }

    public JudoException(Throwable cause) {
        super(0, null, cause.getMessage(), cause);
    }
}
