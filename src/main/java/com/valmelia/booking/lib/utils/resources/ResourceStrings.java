/*
 * Formats app text from string resources, dates, minutes, discounts, extras and pound amounts. The
 * static context is set once by init with the application context, and every resource lookup goes
 * through it, so nothing here can be called before init. All date patterns share one private
 * formatDate, which uses the UK locale and the server's time zone. The instance methods hold no
 * state of their own.
 */
package com.valmelia.booking.lib.utils.resources;

import android.content.Context;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.Voucher;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.booking.core.common.ServerSettings;
import io.card.payment.CardType;

/**
 * The app's string resources for code that holds no Context (the application sets it at start),
 * and its formats of times and minutes (in the service's time zone), of discounts and of amounts
 * (in pounds).
 */
public class ResourceStrings {

    /**
     * Static and shared by every instance. Holding the application context rather than an activity
     * keeps no screen alive.
     */
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String format(int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String cardTypeName(CardType type) {
        // Reads the card library's name field for the type.
        return type.name;
    }

    /** For example "10%". */
    public static String formatDiscount(Voucher voucher) {
        return voucher.getDiscountPercent() + "%";
    }

    /** The extras asked for, for example "2 × Child seat, 1 × Pet"; none gives an empty text. */
    public static String formatExtras(List<BookingExtra> extras) {
        List<String> names = new ArrayList<>();
        for (BookingExtra extra : extras == null ? new ArrayList<BookingExtra>() : extras) {
            // Extras with a count of zero or less are left out.
            if (extra.getCount() > 0) {
                names.add(extra.getCount() + " × " + extra.getName());
            }
        }
        // With nothing left, the join gives "", as it does for a null list.
        return String.join(", ", names);
    }

    /** The amount in a text such as "£12.50" or "12.5"; a text with no number fails. */
    public static Number getCurrencyFromString(String text) throws ParseException {
        // The UK format reads "," as thousands and "." as the decimal point, so "£1,234.50" gives
        // 1234.5. Parsing stops at the first character that is not part of the number, so "12.50
        // total" gives 12.5, and "abc" throws.
        return NumberFormat.getNumberInstance(Locale.UK).parse(text.replace("£", "").trim());
    }

    /** For example "£12.50". */
    public String formatCurrency(double amount) {
        return "£" + formatCurrencyWithoutSymbol(amount);
    }

    /** For example "12.50". */
    public String formatCurrencyWithoutSymbol(double amount) {
        // Always two decimals with a "." point, so 12.5 gives "12.50".
        return String.format(Locale.UK, "%.2f", amount);
    }

    public String formatMinutes(int minutes) {
        return format(R.string.min_format, minutes);
    }

    public String formatTime(Date date, boolean withDay, boolean withSeconds) {
        // With the day, the short weekday, day number and month name come before the time. Without
        // it, only hours and minutes are shown, plus seconds if asked.
        return formatDate(date, (withDay ? "EEE d MMM " : "") + (withSeconds ? "HH:mm:ss" : "HH:mm"));
    }

    /** For example "Fri 12 Mar 2027 14:05". */
    public String formatDate(Date date, boolean withSeconds, boolean withYear) {
        return formatDate(date, (withYear ? "EEE d MMM yyyy " : "EEE d MMM ") + (withSeconds ? "HH:mm:ss" : "HH:mm"));
    }

    /** For example "12 Mar 14:05", and "(+20 min)" after it when the delay is to be shown. */
    public String formatFlightDate(Date date, boolean withYear, int delay, boolean withDelay) {
        // A null date gives empty text, and the delay can still be appended to it.
        String text = date == null ? "" : formatDate(date, withYear ? "d MMM yyyy HH:mm" : "d MMM HH:mm");
        return withDelay && delay > 0 ? text + " (+" + formatMinutes(delay) + ")" : text;
    }

    public String formatRequestDate(Date date) {
        // Seconds precision with no zone offset, written in the server's time zone.
        return formatDate(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    private static String formatDate(Date date, String pattern) {
        // A new SimpleDateFormat is made per call, since one instance must not be shared between
        // threads. Locale.UK fixes English day and month names.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        // Times show in the service's zone, whatever the device's zone is.
        format.setTimeZone(ServerSettings.getInstance().getTimeZone());
        return format.format(date);
    }
}
