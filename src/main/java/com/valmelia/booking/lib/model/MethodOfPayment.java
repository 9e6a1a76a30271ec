/*
 * Payment method as a display name plus a card flag. A copy read back from a parcel is a new
 * object, so comparing it with == against CASH or CARD fails; compare isCard or the name instead.
 */
package com.valmelia.booking.lib.model;

/**
 * How a booking is paid: in cash to the driver, or by card when it is placed.
 */
public class MethodOfPayment extends ParcelableModel {

    public static final MethodOfPayment CASH = new MethodOfPayment("Cash", false);
    public static final MethodOfPayment CARD = new MethodOfPayment("Card", true);

    private final String name;
    private final boolean card;

    public MethodOfPayment(String name, boolean card) {
        this.name = name;
        this.card = card;
    }

    public String getName() {
        return name;
    }

    public boolean isCard() {
        return card;
    }
}
