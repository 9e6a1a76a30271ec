/*
 * Decides card prepayment solely from the booking's method of payment.
 */
package com.valmelia.booking.lib.decorators.booking;

import com.valmelia.booking.lib.model.Booking;

/**
 * When a booking must be paid by card before it is placed.
 */
public class CreditCardPolicy {

    public boolean isPaymentRequired(Booking booking) {
        return booking.getMethodOfPayment().isCard();
    }
}
