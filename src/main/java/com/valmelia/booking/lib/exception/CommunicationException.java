package com.valmelia.booking.lib.exception;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed call to the booking web service: no connection, or the service's error answer
 * ({"error": type, "message": text}).
 */
public class CommunicationException extends BookingException {

    public CommunicationException(Throwable cause) {
        super(cause, cause instanceof HttpException ? ((HttpException) cause).code() : 0,
                field(cause, "error"), field(cause, "message"));
    }

    public boolean isNetworkError() {
        return getCause() instanceof IOException;
    }

    private static String field(Throwable cause, String name) {
        if (!(cause instanceof HttpException)) {
            return null;
        }
        try {
            JsonObject body = JsonParser.parseString(((HttpException) cause).response().errorBody().string()).getAsJsonObject();
            return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
