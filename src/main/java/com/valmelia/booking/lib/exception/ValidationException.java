package com.valmelia.booking.lib.exception;

/**
 * A value the user gave that a rule refuses before the service is asked, known by its code.
 */
public class ValidationException extends BookingException {

    public static class Builder implements ExceptionBuilder<ValidationException> {

        private final ValidationException exception = new ValidationException();

        @Override
        public Builder setErrorCode(int code) {
            exception.getCodes().add(String.valueOf(code));
            return this;
        }

        @Override
        public ValidationException build() {
            return exception;
        }
    }
}
