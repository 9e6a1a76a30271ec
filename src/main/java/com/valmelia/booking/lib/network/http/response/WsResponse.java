/*
 * Gson reads message from the body; it stays null when the body has none.
 */
package com.valmelia.booking.lib.network.http.response;

/**
 * The web service's plain answer: the message it has for the user.
 */
public class WsResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
