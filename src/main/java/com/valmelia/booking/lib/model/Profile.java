package com.valmelia.booking.lib.model;

public enum Profile {
    PRIVATE,
    BUSINESS
}
