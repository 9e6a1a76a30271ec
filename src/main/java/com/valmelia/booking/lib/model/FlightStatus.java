/*
 * Two flight states; a stop shows its flight status whenever either one is set.
 */
package com.valmelia.booking.lib.model;

/**
 * The state of a flight as the flight check reports it.
 */
public enum FlightStatus {
    ON_TIME, DELAYED
}
