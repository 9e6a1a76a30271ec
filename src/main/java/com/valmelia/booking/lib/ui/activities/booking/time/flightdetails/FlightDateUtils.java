/*
 * Parses flight date strings into Calendars in the server's time zone.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.booking.core.common.ServerSettings;

/**
 * Reads the service's flight dates (yyyy-MM-ddTHH:mm:ss in its time zone).
 */
public class FlightDateUtils {

    public static Calendar toCalendar(String date) {
        // A new formatter per call, as SimpleDateFormat keeps parse state; the fixed locale keeps
        // parsing independent of the device's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
        format.setTimeZone(ServerSettings.getInstance().getTimeZone());
        Calendar calendar = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            // A string not matching the pattern fails with an unchecked exception whose message is
            // the string itself.
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }
}
