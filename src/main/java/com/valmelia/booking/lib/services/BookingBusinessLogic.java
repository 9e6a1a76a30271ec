/*
 * Holds static checks of user input and the stored default payment. The validators need nothing
 * but their arguments. The payment pair shares one key in the app's "booking" preferences, so the
 * method of payment follows the last type set.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.PaymentType;

import app.booking.lib.core.BookingApplication;

/**
 * The booking rules the app checks on the device: names, e-mails, passwords, phone numbers and the
 * default payment.
 */
public class BookingBusinessLogic {

    /**
     * isPasswordValid compares with >=, so exactly 6 characters passes.
     */
    public static final int MIN_PASSWORD_LENGTH = 6;

    public enum PhoneType {
        MOBILE(PhoneNumberUtil.PhoneNumberType.MOBILE);

        private final PhoneNumberUtil.PhoneNumberType numberType;

        PhoneType(PhoneNumberUtil.PhoneNumberType numberType) {
            this.numberType = numberType;
        }

        /**
         * FIXED_LINE_OR_MOBILE is what libphonenumber returns where it cannot tell a fixed line
         * from a mobile, so such numbers also count as MOBILE.
         */
        boolean matches(PhoneNumberUtil.PhoneNumberType type) {
            return type == numberType || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
        }
    }

    public enum PhoneValidationResult {
        VALID,
        NOT_VALID,
        /**
         * A real number, but of none of the types asked for.
         */
        VALID_BUT_INAPPROPRIATE
    }

    /**
     * Letters with spaces, hyphens, apostrophes or dots between them, up to 50 characters.
     */
    public static boolean isNameValid(String name) {
        // Length is counted after trimming, so surrounding spaces do not count. "Anne-Marie
        // O'Neil" and "J. R." pass, while "Bob2" or a name starting with a hyphen fails.
        return name != null && name.trim().length() <= 50 && name.trim().matches("\\p{L}+([ .'-]+\\p{L}+)*\\.?");
    }

    public static boolean isEmailValid(String email) {
        return isEmailValid(false, email);
    }

    /** An e-mail address as the service takes it; an empty one passes only when allowEmpty. */
    public static boolean isEmailValid(boolean allowEmpty, String email) {
        return email == null || email.trim().isEmpty() ? allowEmpty : Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * The phone starts with its dial code; null types accept any kind of number.
     */
    public static PhoneValidationResult validatePhoneNumber(String phone, PhoneType[] types) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            // With no default region, only numbers written with a leading + and dial code parse. A
            // national number, or null, throws NumberParseException and ends as NOT_VALID.
            Phonenumber.PhoneNumber number = util.parse(phone, null);
            if (!util.isValidNumber(number)) {
                return PhoneValidationResult.NOT_VALID;
            }
            if (types == null) {
                return PhoneValidationResult.VALID;
            }
            // An empty types array skips this loop, so a valid number then comes back as
            // VALID_BUT_INAPPROPRIATE.
            for (PhoneType type : types) {
                if (type.matches(util.getNumberType(number))) {
                    return PhoneValidationResult.VALID;
                }
            }
            return PhoneValidationResult.VALID_BUT_INAPPROPRIATE;
        } catch (NumberParseException e) {
            return PhoneValidationResult.NOT_VALID;
        }
    }

    public static void setDefaultPaymentType(PaymentType type) {
        preferences().edit().putString("default_payment_type", type.name()).apply();
    }

    /** A new booking is paid by card once a card was added as the default payment, else in cash. */
    public static MethodOfPayment getDefaultMethodOfPayment() {
        String type = preferences().getString("default_payment_type", null);
        // Only the stored name of PaymentType.CREDIT gives CARD; no value, or any other type's
        // name, gives CASH.
        return PaymentType.CREDIT.name().equals(type) ? MethodOfPayment.CARD : MethodOfPayment.CASH;
    }

    private static SharedPreferences preferences() {
        return BookingApplication.getInstance().getSharedPreferences("booking", Context.MODE_PRIVATE);
    }
}
