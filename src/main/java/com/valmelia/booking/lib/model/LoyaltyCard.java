/*
 * Read-only loyalty card data. It holds the limits only; Booking.setLoyaltyCardAmount stores any
 * amount without checking it against this card.
 */
package com.valmelia.booking.lib.model;

/**
 * The user's loyalty card, from which part of a fare may be paid: at least minimumPayment, at
 * most the balance.
 */
public class LoyaltyCard extends ParcelableModel {

    private String number;
    private double balance;
    private double minimumPayment;
    private String programName;
    private String programDescription;

    public String getNumber() {
        return number;
    }

    public double getBalance() {
        return balance;
    }

    public double getMinimumPayment() {
        return minimumPayment;
    }

    public String getProgramName() {
        return programName;
    }

    public String getProgramDescription() {
        return programDescription;
    }
}
