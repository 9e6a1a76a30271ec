/*
 * Fixed country entry used to split or build phone numbers. Equality and hash use only the region
 * code, so two entries for one region with different dial codes or names are equal. It is
 * parcelled by hand as three strings, region code, dial code and name, and CREATOR reads them back
 * in that same order into the constructor's matching parameters.
 */
package com.valmelia.booking.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country with its dial code, e.g. GB, "+44", "United Kingdom".
 */
public class CountryCode implements Parcelable {

    public static final Creator<CountryCode> CREATOR = new Creator<CountryCode>() {
        @Override
        public CountryCode createFromParcel(Parcel in) {
            return new CountryCode(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };

    private final String regionCode;
    private final String dialCode;
    private final String name;

    public CountryCode(String regionCode, String dialCode, String name) {
        this.regionCode = regionCode;
        this.dialCode = dialCode;
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CountryCode && ((CountryCode) o).regionCode.equals(regionCode);
    }

    @Override
    public int hashCode() {
        return regionCode.hashCode();
    }

    @Override
    public String toString() {
        // Example: name "United Kingdom" with dial code "+44" shows as "United Kingdom (+44)".
        return name + " (" + dialCode + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regionCode);
        dest.writeString(dialCode);
        dest.writeString(name);
    }
}
