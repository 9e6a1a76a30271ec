package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * When a booking is wanted: a date, or none for as soon as possible.
 */
public class BookingDate implements Parcelable {

    public static final Creator<BookingDate> CREATOR = new Creator<BookingDate>() {
        @Override
        public BookingDate createFromParcel(Parcel in) {
            long time = in.readLong();
            return new BookingDate(time < 0 ? null : new Date(time));
        }

        @Override
        public BookingDate[] newArray(int size) {
            return new BookingDate[size];
        }
    };

    private final Date date;

    public BookingDate(Date date) {
        this.date = date;
    }

    public boolean isAsap() {
        return date == null;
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
        dest.writeLong(date == null ? -1 : date.getTime());
    }
}
