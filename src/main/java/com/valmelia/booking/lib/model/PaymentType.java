/*
 * Two-valued enum, CREDIT or CASH, with no behaviour of its own.
 */
package com.valmelia.booking.lib.model;

public enum PaymentType {
    CREDIT,
    CASH
}
