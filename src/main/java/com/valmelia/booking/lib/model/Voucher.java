/*
 * Read-only voucher. Its code is stored but has no getter, and the discount is a whole percentage,
 * so 10 means ten per cent off.
 */
package com.valmelia.booking.lib.model;

/**
 * A promo voucher applied to a booking: its discount in percent and what it is.
 */
public class Voucher extends ParcelableModel {

    private String code;
    private int discountPercent;
    private String description;

    public int getDiscountPercent() {
        return discountPercent;
    }

    public String getDescription() {
        return description;
    }
}
