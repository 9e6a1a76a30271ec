/*
 * Callbacks the confirmation presenter uses in addition to BaseView's: confirmation success, the
 * two password-reset routes, and inline informational text.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import app.booking.lib.core.mvp.BaseView;

public interface PasswordConfirmationView extends BaseView {
    void onPasswordConfirmed();
    void openPrivatePasswordReset(String  email);
    void openPasswordResetConfirm(String login, String accountNumber);
    void showInfo(String message);
}
