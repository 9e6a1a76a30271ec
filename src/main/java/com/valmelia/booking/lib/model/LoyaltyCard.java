package com.valmelia.booking.lib.model;

/**
 * The user's loyalty card, from which part of a fare may be paid.
 */
public class LoyaltyCard extends ParcelableModel {
}
