package com.valmelia.booking.lib.model;

/**
 * The account a user signs in to: a private one, or a company's (with its number).
 */
public class Account {

    private final String number;
    private final Profile profile;

    public Account(String number, Profile profile) {
        this.number = number;
        this.profile = profile;
    }

    public boolean isPrivate() {
        return profile == Profile.PRIVATE;
    }
}
