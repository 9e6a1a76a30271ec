/*
 * Fixed choice of when a booking is wanted: either a set Date, or ASAP, whose date is the moment
 * the object was created. It is parcelled by hand as the epoch milliseconds followed by 1 or 0 for
 * the ASAP flag, and CREATOR reads the two back in that order.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * When a booking is wanted: a date, or as soon as possible, which carries the time it was asked.
 */
public class BookingDate implements Parcelable {

    public static final Creator<BookingDate> CREATOR = new Creator<BookingDate>() {
        @Override
        public BookingDate createFromParcel(Parcel in) {
            return new BookingDate(new Date(in.readLong()), in.readInt() == 1);
        }

        @Override
        public BookingDate[] newArray(int size) {
            return new BookingDate[size];
        }
    };

    private final Date date;
    private final boolean asap;

    /** No date means as soon as possible, from now. */
    public BookingDate(Date date) {
        // A null date sets asap and stamps the current time, so getDate never returns null.
        this(date == null ? new Date() : date, date == null);
    }

    private BookingDate(Date date, boolean asap) {
        this.date = date;
        this.asap = asap;
    }

    public boolean isAsap() {
        return asap;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(date.getTime());
        dest.writeInt(asap ? 1 : 0);
    }
}
