/*
 * Static date helpers: rounding a Calendar up to a minute step, shifting a Date by minutes, and
 * choosing the flight-status text from string resources through ResourceStrings.
 */
package com.valmelia.booking.lib.utils;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /** Rounds up to the next whole step of minutes: 10:37 with a step of 5 becomes 10:40. */
    public static void roundToMinutes(Calendar calendar, int step) {
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // The step must be above zero. At 10:58 with a step of 5 the rest is 3, so adding 2 rolls
        // over to 11:00. Seconds were zeroed above, so 10:40:30 stays 10:40.
        int rest = calendar.get(Calendar.MINUTE) % step;
        if (rest != 0) {
            calendar.add(Calendar.MINUTE, step - rest);
        }
    }

    public static Date addMinutes(Date date, int minutes) {
        // The long factor keeps minutes × 60000 from overflowing int for spans longer than about
        // 24 days.
        return new Date(date.getTime() + minutes * 60_000L);
    }

    /** "On time", or how late the flight is. */
    public static String getFlightStatusText(int delay) {
        // A delay of zero or less counts as on time.
        return delay > 0 ? ResourceStrings.format(R.string.flight_delayed, delay) : ResourceStrings.getString(R.string.flight_on_time);
    }
}
