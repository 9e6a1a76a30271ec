package com.valmelia.booking.lib.services;

import android.util.Patterns;

/**
 * The booking rules the app checks on the device.
 */
public class BookingBusinessLogic {

    public static final int MIN_PASSWORD_LENGTH = 6;

    /**
     * Letters with spaces, hyphens, apostrophes or dots between them, up to 50 characters.
     */
    public static boolean isNameValid(String name) {
        return name != null && name.trim().length() <= 50 && name.trim().matches("\\p{L}+([ .'-]+\\p{L}+)*\\.?");
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isPasswordValid(String password) {
        return password != null && password.length() >= MIN_PASSWORD_LENGTH;
    }
}
