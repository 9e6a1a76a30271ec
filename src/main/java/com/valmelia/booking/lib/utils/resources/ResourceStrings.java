package com.valmelia.booking.lib.utils.resources;

import io.card.payment.CardType;

import app.booking.lib.core.BookingApplication;

/**
 * The app's strings for code that has no context at hand.
 */
public class ResourceStrings {

    public static String getString(int resId) {
        return BookingApplication.getInstance().getString(resId);
    }

    public static String cardTypeName(CardType type) {
        return type.name;
    }
}
