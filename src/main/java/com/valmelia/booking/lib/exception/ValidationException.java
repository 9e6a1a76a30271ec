/*
 * Client-side validation error with either a numeric message code from the constants below, built
 * through Builder, or a free-text message.
 */
package com.valmelia.booking.lib.exception;

/**
 * Input the app refuses before it reaches the server, by message code.
 */
public class ValidationException extends BookingException {

    public static final int EMPTY_EMAIL = 1001, EMPTY_PASSWORD = 1002, EMPTY_ACCOUNT_NUMBER = 1003, INVALID_NAME = 1004,
            INVALID_EMAIL = 1005, SHORT_PASSWORD = 1006, PREBOOKED_SERVICE_NOT_AVAILABLE = 1040, WRONG_PASSWORD = 1054, WRONG_CODE = 1055;

    /**
     * Private, so coded instances come only from Builder.
     */
    private ValidationException(int code) {
        super(code, null, null, null);
    }

    /** A value a rule refuses, with the message that says why. */
    public ValidationException(String message) {
        super(0, null, message, null);
    }

    public static class Builder implements ExceptionBuilder<ValidationException> {

        /**
         * Stays 0 when setCode is never called, which gives an exception with no code.
         */
        private int code;

        @Override
        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        @Override
        public ValidationException build() {
            return new ValidationException(code);
        }
    }
}
