/*
 * Reuses the reset screen for private accounts: the private type hides the number field, and the
 * presenter then sends no number.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;

import com.valmelia.booking.lib.model.Profile;

/**
 * Sends the password reset of a private account (e-mail only).
 */
public class PrivatePasswordResetActivity extends PasswordResetActivity {

    /**
     * Sets no account number extra, so the hidden field stays empty.
     */
    public static Intent createIntent(Context context, String email) {
        return new Intent(context, PrivatePasswordResetActivity.class).putExtra("email", email);
    }

    @Override
    protected int accountType() {
        return Profile.PRIVATE.code();
    }
}
