/*
 * Builds dial-code entries and splits phone numbers with libphonenumber. findCountryCode turns an
 * ISO region into a CountryCode with its "+" prefix and English country name. getCountryCodes maps
 * every supported region through findCountryCode. parsePhone splits a typed number into such an
 * entry plus its national digits, and falls back to the remote config's default country. getFlag
 * gives the same drawable for any code.
 */
package com.valmelia.booking.lib.utils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.ParsedPhone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.valmelia.booking.lib.services.RemoteConfig;

/**
 * Countries and their dial codes, from libphonenumber's metadata.
 */
@Singleton
public class CountryCodeHelper {

    /**
     * libphonenumber's shared instance, held here for every call.
     */
    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private final RemoteConfig appConfig;

    @Inject
    public CountryCodeHelper(RemoteConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Every country, by name.
     */
    public List<CountryCode> getCountryCodes() {
        List<CountryCode> codes = new ArrayList<>();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            codes.add(findCountryCode(region));
        }
        // The order follows whatever CountryCode's toString renders.
        Collections.sort(codes, (a, b) -> a.toString().compareTo(b.toString()));
        return codes;
    }

    /**
     * @param regionCode ISO 3166 code, e.g. "GB"
     */
    public CountryCode findCountryCode(String regionCode) {
        // For "GB" the code is 44, giving "+44" and "United Kingdom". A region libphonenumber does
        // not know gives 0, so the prefix becomes "+0".
        return new CountryCode(regionCode, "+" + phoneNumberUtil.getCountryCodeForRegion(regionCode),
                new Locale("", regionCode).getDisplayCountry(Locale.ENGLISH));
    }

    /**
     * A number without a dial code belongs to the default country; one that can't be read stays
     * whole with it.
     */
    public ParsedPhone parsePhone(String phone) {
        try {
            // The default country is only used when the text has no leading "+" dial code. For
            // example, "07700 900123" is read as a number of that country.
            Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phone, appConfig.getDefaultCountry());
            // Null when the number fits no region's patterns. The dial code's main region is then
            // used, so a "+44" number falls back to "GB".
            String region = phoneNumberUtil.getRegionCodeForNumber(number);
            if (region == null) {
                region = phoneNumberUtil.getRegionCodeForCountryCode(number.getCountryCode());
            }
            // The national significant number drops the dial code and any national prefix: "+44
            // 07700 900123" keeps "7700900123".
            return new ParsedPhone(findCountryCode(region), phoneNumberUtil.getNationalSignificantNumber(number));
        } catch (NumberParseException e) {
            // Text that cannot be parsed at all, such as letters only, is kept unchanged under the
            // default country.
            return new ParsedPhone(findCountryCode(appConfig.getDefaultCountry()), phone);
        }
    }

    /**
     * The flag's drawable; one plain flag serves every country.
     */
    public int getFlag(CountryCode code) {
        return R.drawable.ic_flag;
    }
}
