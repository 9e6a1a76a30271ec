package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.google.inject.Singleton;
import com.valmelia.booking.lib.network.WsClient;

/**
 * Holds the password reset in progress, asked for the account it was started with, so the reset
 * screens can finish it.
 */
@Singleton
public class PasswordResetHelper {

    private WsClient wsClient;
    private String login;
    private String accountNumber;
    private int accountType;

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void start(String login, String accountNumber, int accountType) {
        this.login = login;
        this.accountNumber = accountNumber;
        this.accountType = accountType;
    }
}
