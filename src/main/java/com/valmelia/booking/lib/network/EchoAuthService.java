/*
 * Signs in through WsClient, blocks on the single response, and moves the response's token onto
 * the returned user.
 */
package com.valmelia.booking.lib.network;

import com.google.inject.Inject;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;

public class EchoAuthService implements AuthService {

    private final WsClient wsClient;

    @Inject
    public EchoAuthService(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    @Override
    public User login(UserDetails details) {
        // single() throws when the call errors or yields nothing.
        WsClient.LoginResponse response = wsClient.login(details).toBlocking().single();
        response.user.setToken(response.token);
        return response.user;
    }
}
