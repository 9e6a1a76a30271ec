/*
 * Typed wrapper over the Bundle that opens the pickup-time screen: the Builder writes keyed values
 * into one Bundle and the getters read them back, each falling back to the Bundle's default
 * (false, 0 or null) when its key is absent. Times are rebuilt as Calendars in the server time
 * zone.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.os.Bundle;

import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;

import java.util.Calendar;

import app.booking.core.common.ServerSettings;

/**
 * What the pickup-time screen is opened with, kept in a Bundle. From the pickup screen: the
 * pickup stop (shown on a small map), "pickup now" offered, the wait after landing, the chosen
 * time if any, and whether an airport pickup may be linked to its flight. From the confirm
 * screen: the booking's date and stop, its flight, and the capacity check (confirm mode).
 */
public class PickupTimeArguments {

    /**
     * Used when the bundle carries no "min_prebook" value.
     */
    private static final int MIN_PREBOOK_MINUTES = 30;
    /**
     * How many days ahead of now getMaxTime allows.
     */
    private static final int MAX_PREBOOK_DAYS = 30;

    private final Bundle bundle;

    public PickupTimeArguments(Bundle bundle) {
        this.bundle = bundle;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Bundle toBundle() {
        return bundle;
    }

    /**
     * Reads the same flag as isPickupNowAllowed: when opened from the pickup screen, both the map
     * and "pickup now" show.
     */
    public boolean isMapShown() {
        return bundle.getBoolean("for_pickup");
    }

    public boolean isPickupNowAllowed() {
        return bundle.getBoolean("for_pickup");
    }

    public int getMinPrebookMinutes() {
        return bundle.getInt("min_prebook", MIN_PREBOOK_MINUTES);
    }

    public BookingStop getBookingStop() {
        return bundle.getParcelable("stop");
    }

    public long getBookingId() {
        return bundle.getLong("booking_id");
    }

    /** The confirm screen checks the service's capacity for the chosen time. */
    public boolean isCapacityCheckRequired() {
        return bundle.getBoolean("confirm_mode");
    }

    public String getDepartureAirport() {
        return bundle.getString("departure_airport");
    }

    public int getFlightDelay() {
        return bundle.getInt("flight_delay");
    }

    /** Only an airport stop can be linked to its flight. */
    public boolean isFlightLinkAllowed() {
        // Both flags must be set; a missing key reads as false, so a builder that skips either one
        // disallows linking.
        return bundle.getBoolean("allow_link") && bundle.getBoolean("airport");
    }

    public BookingDate getBookingDate() {
        return bundle.getParcelable("date");
    }

    /** The time chosen before, or null when none was. */
    public Calendar getSelectedTime() {
        // A missing key reads as 0, so "no time" and a non-positive epoch time both give null.
        long time = bundle.getLong("time");
        if (time <= 0) {
            return null;
        }
        // The server's time zone, not the device's, so fields read from the Calendar match the
        // service's clock.
        Calendar selected = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
        selected.setTimeInMillis(time);
        return selected;
    }

    public Calendar getMaxTime() {
        // Now plus 30 days in the server zone, computed afresh on each call; e.g. at 10:00 on day
        // 1 of a 31-day month the maximum is 10:00 on day 31.
        Calendar max = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
        max.add(Calendar.DAY_OF_YEAR, MAX_PREBOOK_DAYS);
        return max;
    }

    public static class Builder {

        /**
         * build hands this same Bundle to the arguments rather than a copy, so setter calls made
         * after build still change the built arguments.
         */
        private final Bundle bundle = new Bundle();

        public Builder forPickup(boolean forPickup) {
            bundle.putBoolean("for_pickup", forPickup);
            return this;
        }

        public Builder setStop(BookingStop stop) {
            bundle.putParcelable("stop", stop);
            return this;
        }

        public Builder setHoldOff(int holdOff) {
            bundle.putInt("hold_off", holdOff);
            return this;
        }

        public Builder setDate(BookingDate date) {
            bundle.putParcelable("date", date);
            return this;
        }

        public Builder setEditMode(boolean editMode) {
            bundle.putBoolean("edit_mode", editMode);
            return this;
        }

        public Builder setFlightScanned(boolean flightScanned) {
            bundle.putBoolean("flight_scanned", flightScanned);
            return this;
        }

        public Builder setResponseTimeout(long responseTimeout) {
            bundle.putLong("response_timeout", responseTimeout);
            return this;
        }

        public Builder setConfirmMode(boolean confirmMode) {
            bundle.putBoolean("confirm_mode", confirmMode);
            return this;
        }

        public Builder setFlightNumber(String flightNumber) {
            bundle.putString("flight_number", flightNumber);
            return this;
        }

        public Builder setFlightDelay(int flightDelay) {
            bundle.putInt("flight_delay", flightDelay);
            return this;
        }

        public Builder airport(boolean airport) {
            bundle.putBoolean("airport", airport);
            return this;
        }

        public Builder time(long time) {
            bundle.putLong("time", time);
            return this;
        }

        public Builder allowLink(boolean allowLink) {
            bundle.putBoolean("allow_link", allowLink);
            return this;
        }

        public PickupTimeArguments build() {
            return new PickupTimeArguments(bundle);
        }
    }
}
