/*
 * Screen that opens the payment gateway's card form and passes its result to
 * AddCreditCardPresenter, which stores the card through the injected services. The gateway answers
 * through onActivityResult with its own request code. A success goes to the presenter for saving,
 * a refusal's message is shown, and a missing result counts as cancelling. The presenter then
 * calls back onSuccess, showMessage or close.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;

import app.booking.core.payment.PaymentGateway;
import app.booking.core.payment.model.StartPaymentActivity;
import app.booking.core.payment.model.CardFormResult;
import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Registers a card with the payment provider and saves it as the user's default card; returns
 * RESULT_OK once it is saved. A refused card's message stays on screen, with a button to try
 * again.
 */
public class AddCreditCardActivity extends BaseActivity implements AddCardView, StartPaymentActivity {

    @InjectPresenter
    AddCreditCardPresenter presenter;

    @Inject
    PaymentGateway paymentGateway;
    @Inject
    WsClient wsClient;
    @Inject
    CreditCardManager creditCardManager;
    @Inject
    BookingPropertiesProvider bookingPropertiesProvider;

    /**
     * Cleared before each attempt, so an old refusal does not stay next to a new form.
     */
    private TextView messageView;

    /**
     * @param showSuccessMessage toast "card added" when it is saved
     * @param registerOnStart    open the provider's card form at once, not only on the button
     */
    public static Intent createIntent(Context context, boolean showSuccessMessage, boolean registerOnStart) {
        return new Intent(context, AddCreditCardActivity.class)
                .putExtra("show_success_message", showSuccessMessage)
                .putExtra("register_on_start", registerOnStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_credit_card);
        configureToolbar();
        toolbar.setTitle(R.string.add_card_title);
        messageView = findViewById(R.id.message);
        findViewById(R.id.button_add_card).setOnClickListener(v -> registerCard());
        // Set before any registerCard call, so the presenter has its services when a result comes
        // back.
        presenter.setDependencies(wsClient, creditCardManager, bookingPropertiesProvider, loginManager);
        // This runs only on first creation, so a rotation does not open the provider's form a
        // second time.
        if (savedInstanceState == null && getIntent().getBooleanExtra("register_on_start", false)) {
            registerCard();
        }
    }

    private void registerCard() {
        messageView.setText(null);
        // onActivityResult matches this same request code and ignores any other.
        paymentGateway.registerCard(this, paymentGateway.getRegisterRequestCode());
    }

    /**
     * No result means the user left the provider's form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == paymentGateway.getRegisterRequestCode()) {
            // This is null when the form returned no data.
            CardFormResult result = paymentGateway.parseResult(data);
            if (result == null) {
                presenter.onCancel();
            } else if (result.getResult().isSuccess()) {
                // Success is judged by the inner result, and only then is the card saved.
                presenter.saveJudoCard(result.getResult());
            } else {
                // Goes through the presenter, which calls showMessage back. The button stays
                // available for a retry.
                presenter.showMessage(result.getMessage());
            }
        }
    }

    @Override
    public void showMessage(String message) {
        messageView.setText(message);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onSuccess() {
        // The toast is optional, but the result is set either way.
        if (getIntent().getBooleanExtra("show_success_message", false)) {
            Toast.makeText(this, R.string.added_card, Toast.LENGTH_SHORT).show();
        }
        setResult(RESULT_OK);
        finish();
    }
}
