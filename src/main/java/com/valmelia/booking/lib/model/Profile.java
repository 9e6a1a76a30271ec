package com.valmelia.booking.lib.model;

public enum Profile {
    PRIVATE,
    BUSINESS;

    /**
     * The account type code the screens pass around for this profile.
     */
    public int code() {
        return ordinal();
    }
}
