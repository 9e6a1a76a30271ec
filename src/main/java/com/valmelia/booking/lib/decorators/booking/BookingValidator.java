package com.valmelia.booking.lib.decorators.booking;

/**
 * Checks a booking's data before it is sent.
 */
public class BookingValidator {
}
