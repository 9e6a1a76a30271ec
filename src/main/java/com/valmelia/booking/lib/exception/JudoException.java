package com.valmelia.booking.lib.exception;

/**
 * A payment-provider error, shown with its own message.
 */
public class JudoException extends BookingException {

    public JudoException(String message) {
        super(null, 0, null, message);
    }

    public JudoException(Throwable cause) {
        super(cause, 0, null, cause.getMessage());
    }
}
