package com.valmelia.booking.lib.services;

/**
 * The user's payment cards.
 */
public class CreditCardManager {
}
