/*
 * Converts Retrofit and I/O failures into exceptions the resolver understands. I/O errors become
 * network errors, HTTP errors carry the body's "error" and "message" fields, and anything else
 * goes to BookingException.of.
 */
package com.valmelia.booking.lib.exception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed call to the web service: no answer (a network error) or the service's error type and
 * message.
 */
public class CommunicationException extends BookingException {

    private final boolean networkError;

    private CommunicationException(String type, String message, boolean networkError, Throwable cause) {
        super(0, type, message, cause);
        this.networkError = networkError;
    }

    public static BookingException from(Throwable throwable) {
        if (throwable instanceof IOException) {
            return new CommunicationException(null, null, true, throwable);
        }
        if (throwable instanceof HttpException) {
            String type = null, message = null;
            try {
                // Expects a JSON object body. A missing body, non-JSON text or a non-object root
                // throws and lands in the catch below.
                JsonObject body = JsonParser.parseString(((HttpException) throwable).response().errorBody().string()).getAsJsonObject();
                type = text(body.get("error"));
                message = text(body.get("message"));
            } catch (IOException | RuntimeException unreadable) {
                // An unreadable body leaves message null and names the type by its status, for
                // example "HTTP_500".
                type = "HTTP_" + ((HttpException) throwable).code();
            }
            return new CommunicationException(type, message, false, throwable);
        }
        return BookingException.of(throwable);
    }

    private static String text(JsonElement element) {
        // Absent and JSON-null fields both give null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    public boolean isNetworkError() {
        return networkError;
    }
}
