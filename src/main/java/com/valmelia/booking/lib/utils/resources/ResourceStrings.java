package com.valmelia.booking.lib.utils.resources;

import com.valmelia.booking.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.booking.core.common.RemoteConfig2;
import app.booking.lib.core.BookingApplication;

/**
 * The app's strings without a context at hand, and its formats of times and minutes (in the
 * service's time zone).
 */
public class ResourceStrings {

    public static String getString(int resId) {
        return BookingApplication.getInstance().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return BookingApplication.getInstance().getString(resId, args);
    }

    public String formatMinutes(int minutes) {
        return getFormattedString(R.string.min_format, minutes);
    }

    public String formatTime(Date date, boolean withDay, boolean withSeconds) {
        return format(date, (withDay ? "EEE d MMM " : "") + (withSeconds ? "HH:mm:ss" : "HH:mm"));
    }

    /** For example "Fri 12 Mar 2027 14:05". */
    public String formatDate(Date date, boolean withSeconds, boolean withYear) {
        return format(date, (withYear ? "EEE d MMM yyyy " : "EEE d MMM ") + (withSeconds ? "HH:mm:ss" : "HH:mm"));
    }

    /** For example "12 Mar 14:05", and "(+20 min)" after it when the delay is to be shown. */
    public String formatFlightDate(Date date, boolean withYear, int delay, boolean withDelay) {
        String text = date == null ? "" : format(date, withYear ? "d MMM yyyy HH:mm" : "d MMM HH:mm");
        return withDelay && delay > 0 ? text + " (+" + formatMinutes(delay) + ")" : text;
    }

    public String formatRequestDate(Date date) {
        return format(date, "yyyy-MM-dd'T'HH:mm:ss");
    }

    private static String format(Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(RemoteConfig2.getInstance().getTimeZone());
        return format.format(date);
    }
}
