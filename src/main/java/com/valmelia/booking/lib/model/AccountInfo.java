package com.valmelia.booking.lib.model;

/**
 * The account the signed-in user acts for.
 */
public class AccountInfo {

    private final String number;

    public AccountInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
