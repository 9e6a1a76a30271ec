package com.valmelia.booking.lib.utils.common;

import com.valmelia.booking.lib.model.Voucher;

/**
 * The app's formats of amounts.
 */
public class ResourceStrings {

    /** For example "10%". */
    public static String formatDiscount(Voucher voucher) {
        return voucher.getDiscountPercent() + "%";
    }
}
