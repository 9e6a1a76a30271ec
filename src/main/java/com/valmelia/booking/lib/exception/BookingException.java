package com.valmelia.booking.lib.exception;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An error the app shows to the user: the server's error type and message when it gave them, else
 * the cause's.
 */
public class BookingException extends Exception {

    /**
     * HTTP 503: the service can't take the request now, so the user may call instead.
     */
    private static final int CODE_SERVICE_UNAVAILABLE = 503;
    private static final String TYPE_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final List<Integer> codes = new ArrayList<>();
    private String originalType;
    private String customErrorMessage;

    public BookingException(Throwable cause) {
        super(cause);
        if (cause instanceof BookingException) {
            BookingException other = (BookingException) cause;
            codes.addAll(other.codes);
            originalType = other.originalType;
            customErrorMessage = other.customErrorMessage;
        }
    }

    protected BookingException(Throwable cause, int code, String originalType, String customErrorMessage) {
        super(customErrorMessage, cause);
        if (code != 0) {
            codes.add(code);
        }
        this.originalType = originalType;
        this.customErrorMessage = customErrorMessage;
    }

    public static boolean isCodeCallable(int code) {
        return code == CODE_SERVICE_UNAVAILABLE;
    }

    public static boolean isTypeCallable(String type) {
        return TYPE_SERVICE_NOT_AVAILABLE.equals(type);
    }

    public static boolean isMessageCallable(String message) {
        return message != null && message.toLowerCase(Locale.ROOT).contains("call us");
    }

    /**
     * The first of the codes, or 0 when there is none.
     */
    public int getCode() {
        return codes.isEmpty() ? 0 : codes.get(0);
    }

    public List<Integer> getCodes() {
        return codes;
    }

    public String getOriginalType() {
        return originalType;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }
}
