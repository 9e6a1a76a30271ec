/*
 * Body of the confirm-code call: Gson writes the two private fields, so their names are the JSON
 * keys registrationId and code.
 */
package com.valmelia.booking.lib.network.http.request;

public class ConfirmPersonalRegistrationRequest {

    private final String registrationId;
    private final String code;

    public ConfirmPersonalRegistrationRequest(String registrationId, String code) {
        this.registrationId = registrationId;
        this.code = code;
    }
}
