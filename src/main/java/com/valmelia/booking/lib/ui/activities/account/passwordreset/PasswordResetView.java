package com.valmelia.booking.lib.ui.activities.account.passwordreset;

/**
 * Progress and outcome of a password reset.
 */
public interface PasswordResetView {

    void onPasswordResetStatus(int status, String message);

    void onPasswordResetResult(boolean successful, String email, String message);

    void onPasswordResetError(String email, String errorMessage, int flag);
}
