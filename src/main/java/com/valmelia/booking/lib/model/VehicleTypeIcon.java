/*
 * Fixed set of vehicle icon kinds that a BookingService carries.
 */
package com.valmelia.booking.lib.model;

public enum VehicleTypeIcon {
    SALOON, BIKE, ESTATE, EXECUTIVE, ECO, MPV, PUSH_BIKE, VAN
}
