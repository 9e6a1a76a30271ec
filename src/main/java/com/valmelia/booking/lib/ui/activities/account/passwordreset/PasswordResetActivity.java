/*
 * Collects an e-mail and an account number, prefilled from the intent, and hands them with the
 * account type to PasswordResetPresenter. The presenter's status, result and error callbacks drive
 * the progress, the confirmation screen and the inline error text. accountType() is the one hook
 * subclasses change: it decides whether the number field shows and what type the presenter
 * receives. presenter.init must run before the send button is tapped, because start uses the
 * client it stores.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Sends the password reset of a business account (e-mail and account number).
 */
public class PasswordResetActivity extends BaseActivity implements PasswordResetView {

    @InjectPresenter
    PasswordResetPresenter presenter;

    @Inject
    WsClient wsClient;

    private EditText emailField;
    private EditText accountNumberField;
    private TextView errorText;

    public static Intent createIntent(Context context, String email, String accountNumber) {
        return new Intent(context, PasswordResetActivity.class).putExtra("email", email).putExtra("account_number", accountNumber);
    }

    /**
     * Returns the business code by default. PrivatePasswordResetActivity returns the private code,
     * which hides the number field and makes the presenter drop the number.
     */
    protected int accountType() {
        return Profile.BUSINESS.code();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_password_reset);
        configureToolbar(true, getString(R.string.password_reset_title));
        presenter.init(wsClient);
        emailField = findViewById(R.id.edit_email);
        accountNumberField = findViewById(R.id.edit_account_number);
        errorText = findViewById(R.id.text_error);
        emailField.setText(getIntent().getStringExtra("email"));
        accountNumberField.setText(getIntent().getStringExtra("account_number"));
        accountNumberField.setVisibility(accountType() == Profile.BUSINESS.code() ? View.VISIBLE : View.GONE);
        // Both inputs are trimmed before sending. The number is read even when its field is
        // hidden, and the presenter discards it for non-business types.
        findViewById(R.id.button_send).setOnClickListener(v ->
                presenter.start(emailField.getText().toString().trim(), accountNumberField.getText().toString().trim(), accountType()));
    }

    @Override
    public void onPasswordResetStatus(int status, String login) {
        // Clears an earlier error so that a retry starts with no error showing while the progress
        // is up.
        errorText.setVisibility(View.GONE);
        showProgress();
    }

    @Override
    public void onPasswordResetResult(boolean successful, String email, String message) {
        hideProgress();
        // The service's message rides along, and the confirm screen falls back to its own text
        // when it is null. finish() removes this form, so back does not return to it.
        startActivity(PasswordResetConfirmActivity.intent(this).putExtra("message", message));
        finish();
    }

    @Override
    public void onPasswordResetError(String email, String errorMessage, int accountType) {
        hideProgress();
        errorText.setText(errorMessage);
        errorText.setVisibility(View.VISIBLE);
    }
}
