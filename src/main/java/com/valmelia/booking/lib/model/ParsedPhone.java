/*
 * Fixed pair of a country entry and the number within it. Nothing here parses or joins them, so
 * callers build it from parts that are already split.
 */
package com.valmelia.booking.lib.model;

/**
 * A phone number split into its country and the number within that country.
 */
public class ParsedPhone {

    private final CountryCode countryCode;
    private final String number;

    public ParsedPhone(CountryCode countryCode, String number) {
        this.countryCode = countryCode;
        this.number = number;
    }

    public CountryCode getCountryCode() {
        return countryCode;
    }

    public String getNumber() {
        return number;
    }
}
