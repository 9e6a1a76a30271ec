package com.valmelia.booking.lib.services;

import android.content.Context;

import com.valmelia.booking.lib.model.PaymentType;

import app.booking.lib.core.BookingApplication;

/**
 * The booking rules for names, phone numbers and the default payment.
 */
public class BookingBusinessLogic {

    public static void setDefaultPaymentType(PaymentType type) {
        BookingApplication.getInstance().getSharedPreferences("booking", Context.MODE_PRIVATE)
                .edit().putString("default_payment_type", type.name()).apply();
    }
}
