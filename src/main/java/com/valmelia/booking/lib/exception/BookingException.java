/*
 * Base error type carrying three kinds of meaning: a list of message codes, the server's error
 * type and a custom message. Subclasses use the protected constructor, other throwables are
 * adapted through of(), and static helpers classify codes, types and messages.
 */
package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;

/**
 * An error the app shows to the user: a message code, the server's error type, or the server's own
 * message.
 */
public class BookingException extends RuntimeException {

    private static final String PREBOOKED_SERVICE_NOT_AVAILABLE = "PREBOOKED_SERVICE_NOT_AVAILABLE";

    /**
     * The first entry is the main code that getCode reports; the Builder may add several.
     */
    private final List<Integer> codes = new ArrayList<>();
    private String originalType;
    private String customErrorMessage;

    public BookingException() {
    }

    public BookingException(Throwable cause) {
        super(cause);
        // Wrapping another BookingException copies its codes, type and custom message, so the
        // wrapper resolves to the same text.
        if (cause instanceof BookingException) {
            BookingException other = (BookingException) cause;
            codes.addAll(other.codes);
            originalType = other.originalType;
            customErrorMessage = other.customErrorMessage;
        }
    }

    public BookingException(String customErrorMessage) {
        // Code 0 here means no code is recorded.
        this(0, null, customErrorMessage, null);
    }

    /** A failure known by its error code alone. */
    public static class Builder implements ExceptionBuilder<BookingException> {

        private final BookingException exception = new BookingException();

        @Override
        public Builder setCode(int code) {
            exception.codes.add(code);
            return this;
        }

        @Override
        public BookingException build() {
            return exception;
        }
    }

    protected BookingException(int code, String originalType, String customErrorMessage, Throwable cause) {
        // The Throwable's message is the custom message, or the type when there is none. Zero is
        // the "no code" value and is never stored.
        super(customErrorMessage != null ? customErrorMessage : originalType, cause);
        if (code != 0) {
            codes.add(code);
        }
        this.originalType = originalType;
        this.customErrorMessage = customErrorMessage;
    }

    /**
     * The error as a BookingException: itself when it is one, else wrapped.
     */
    public static BookingException of(Throwable throwable) {
        return throwable instanceof BookingException ? (BookingException) throwable : new BookingException(throwable);
    }

    public int getCode() {
        // An empty list reports 0, which finds no message in BookingErrorResolver.
        return codes.isEmpty() ? 0 : codes.get(0);
    }

    public List<Integer> getCodes() {
        // Returns the live list, so callers can change the exception's codes.
        return codes;
    }

    public String getOriginalType() {
        return originalType;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    /**
     * "Call us" is offered for a prebooked service that is not available, known by its code, type
     * or message.
     */
    public static boolean isCodeCallable(int code) {
        return code == ValidationException.PREBOOKED_SERVICE_NOT_AVAILABLE;
    }

    public static boolean isTypeCallable(String type) {
        return PREBOOKED_SERVICE_NOT_AVAILABLE.equals(type);
    }

    public static boolean isMessageCallable(String message) {
        // Case-insensitive substring check: "Service Not Available" matches, for example.
        return message != null && message.toLowerCase().contains("not available");
    }
}
