package com.valmelia.booking.lib.services;

import android.content.Context;
import android.util.Patterns;

import com.valmelia.booking.lib.model.PaymentType;

import app.booking.lib.core.BookingApplication;

/**
 * The booking rules for names, phone numbers and the default payment.
 */
public class BookingBusinessLogic {

    /** An e-mail address as the service takes it; an empty one passes only when allowEmpty. */
    public static boolean isEmailValid(boolean allowEmpty, String email) {
        return email == null || email.trim().isEmpty() ? allowEmpty : Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static void setDefaultPaymentType(PaymentType type) {
        BookingApplication.getInstance().getSharedPreferences("booking", Context.MODE_PRIVATE)
                .edit().putString("default_payment_type", type.name()).apply();
    }
}
