/*
 * Confirms a password reset by showing the "message" extra when the caller set one, otherwise a
 * fixed string, and closes on OK.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.valmelia.booking.lib.R;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Tells the user the password reset is on its way (the service's message when it gave one).
 */
public class PasswordResetConfirmActivity extends BaseActivity {

    public static Intent intent(Context context) {
        return new Intent(context, PasswordResetConfirmActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_password_reset_confirm);
        configureToolbar(true, getString(R.string.password_reset_title));
        // PasswordResetActivity puts the service's message here. intent() alone carries none, so a
        // null value is expected and falls back to the default text.
        String message = getIntent().getStringExtra("message");
        ((TextView) findViewById(R.id.text_message)).setText(message != null ? message : getString(R.string.password_reset_sent));
        findViewById(R.id.button_ok).setOnClickListener(v -> finish());
    }
}
