/*
 * Account profile enum whose code is its ordinal, so the order of its constants must not change.
 */
package com.valmelia.booking.lib.model;

public enum Profile {
    PRIVATE,
    BUSINESS;

    /**
     * The profile's number in forms and intents: 0 private, 1 business.
     */
    public int code() {
        return ordinal();
    }
}
