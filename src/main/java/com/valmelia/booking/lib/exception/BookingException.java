package com.valmelia.booking.lib.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.HttpException;

/**
 * A failure the user is told about: the service's error codes and message when it answered, else
 * the cause (originalType names its kind).
 */
public class BookingException extends Exception {

    /** Errors the operations team can still help with on the phone. */
    private static final List<String> CALLABLE = Arrays.asList("SERVICE_NOT_AVAILABLE", "PREBOOK_NOT_AVAILABLE");

    private final List<String> codes = new ArrayList<>();
    private String customErrorMessage;
    private String originalType;

    public BookingException() {
    }

    public BookingException(String message) {
        super(message);
        customErrorMessage = message;
    }

    public BookingException(Throwable cause) {
        super(cause);
        originalType = cause == null ? null : cause.getClass().getSimpleName();
        if (cause instanceof HttpException && ((HttpException) cause).response() != null) {
            try {
                JsonObject body = JsonParser.parseString(((HttpException) cause).response().errorBody().string()).getAsJsonObject();
                JsonElement code = body.get("error");
                JsonElement message = body.get("message");
                if (code != null && !code.isJsonNull()) {
                    codes.add(code.getAsString());
                }
                customErrorMessage = message == null || message.isJsonNull() ? null : message.getAsString();
            } catch (Exception notJson) {
                originalType = "HTTP " + ((HttpException) cause).code();
            }
        }
    }

    /** A failure known by its error code alone. */
    public static class Builder implements ExceptionBuilder<BookingException> {

        private final BookingException exception = new BookingException();

        @Override
        public Builder setErrorCode(int code) {
            exception.codes.add(String.valueOf(code));
            return this;
        }

        @Override
        public BookingException build() {
            return exception;
        }
    }

    public List<String> getCodes() {
        return codes;
    }

    public String getCode() {
        return codes.isEmpty() ? null : codes.get(0);
    }

    public String getOriginalType() {
        return originalType;
    }

    public String getCustomErrorMessage() {
        return customErrorMessage;
    }

    public static boolean isCodeCallable(String code) {
        return CALLABLE.contains(code);
    }

    public static boolean isTypeCallable(String type) {
        return CALLABLE.contains(type);
    }

    public static boolean isMessageCallable(String message) {
        return message != null && CALLABLE.contains(message.trim());
    }
}
