/*
 * Two-valued enum, AVAILABLE or UNAVAILABLE, with no behaviour of its own.
 */
package com.valmelia.booking.lib.model;

public enum FlightCheckType {
    AVAILABLE, UNAVAILABLE
}
