package com.valmelia.booking.lib.utils.common;

import com.valmelia.booking.lib.model.Voucher;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import app.booking.lib.core.BookingApplication;

/**
 * The app's formats of amounts (in pounds), and its strings without a context at hand.
 */
public class ResourceStrings {

    /** For example "10%". */
    public static String formatDiscount(Voucher voucher) {
        return voucher.getDiscountPercent() + "%";
    }

    public static String getString(int resId) {
        return BookingApplication.getInstance().getString(resId);
    }

    /** The amount in a text such as "£12.50" or "12.5"; a text with no number fails. */
    public static Number getCurrencyFromString(String text) throws ParseException {
        return NumberFormat.getNumberInstance(Locale.UK).parse(text.replace("£", "").trim());
    }

    /** For example "£12.50". */
    public String formatCurrency(double amount) {
        return "£" + formatCurrencyWithoutSymbol(amount);
    }

    /** For example "12.50". */
    public String formatCurrencyWithoutSymbol(double amount) {
        return String.format(Locale.UK, "%.2f", amount);
    }
}
