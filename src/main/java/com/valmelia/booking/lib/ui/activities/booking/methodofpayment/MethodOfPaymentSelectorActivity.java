/*
 * Reads the current method from the "selected" extra to mark one of two views. The tapped method
 * goes back with RESULT_OK before the activity finishes.
 */
package com.valmelia.booking.lib.ui.activities.booking.methodofpayment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.MethodOfPayment;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Chooses how a booking is paid, cash or card; the chosen one comes back as "data".
 */
public class MethodOfPaymentSelectorActivity extends BaseActivity {

    public static Intent createIntent(Context context, MethodOfPayment selected) {
        // Because of the cast, MethodOfPayment must be Parcelable at runtime, or this throws
        // ClassCastException.
        return new Intent(context, MethodOfPaymentSelectorActivity.class).putExtra("selected", (Parcelable) selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_method_of_payment);
        configureToolbar(true, getString(R.string.method_of_payment));
        MethodOfPayment selected = getIntent().getParcelableExtra("selected");
        // With no method passed, neither view is selected; otherwise exactly one is, chosen by
        // isCard.
        findViewById(R.id.method_cash).setSelected(selected != null && !selected.isCard());
        findViewById(R.id.method_card).setSelected(selected != null && selected.isCard());
        findViewById(R.id.method_cash).setOnClickListener(v -> choose(MethodOfPayment.CASH));
        findViewById(R.id.method_card).setOnClickListener(v -> choose(MethodOfPayment.CARD));
    }

    private void choose(MethodOfPayment methodOfPayment) {
        // Leaving by Back sets no result, so the caller gets RESULT_CANCELED and no "data".
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) methodOfPayment));
        finish();
    }
}
