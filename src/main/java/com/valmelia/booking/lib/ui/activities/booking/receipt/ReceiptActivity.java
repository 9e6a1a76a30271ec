/*
 * Hosts the screen that sends a booking receipt or invoice to an email address. The launch Intent
 * carries the email, the booking id and a cash flag, and a ReceiptFragment is placed in the
 * container on first creation. The fragment later ends the activity with the entered email, while
 * the cash flag only picks the toolbar title.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseActivity;

public class ReceiptActivity extends BaseActivity {

    private ReceiptFragment fragment;

    /**
     * The extra keys must match those read back in onCreate and injectViews.
     */
    public static Intent createIntent(Context context, String email, long bookingId, boolean cash) {
        return new Intent(context, ReceiptActivity.class)
                .putExtra("extra_email", email)
                .putExtra("extra_cash", cash)
                .putExtra("extra_booking_id", bookingId);
    }

    public void finishWithResult(String email) {
        setResult(Activity.RESULT_OK, new Intent().putExtra("data", email));
        finish();
    }

    @Override
    protected void injectViews() {
        configureToolbar();
        // A missing cash extra counts as true, so the title falls back to send_receipt.
        toolbar.setTitle(getIntent().getBooleanExtra("extra_cash", true) ? R.string.send_receipt : R.string.send_invoice);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_simple_fragment_activity);

        if (savedInstanceState == null) {
            // A missing booking id arrives as 0.
            fragment = ReceiptFragment.newInstance(getIntent().getStringExtra("extra_email"), getIntent().getLongExtra("extra_booking_id", 0));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, fragment, ReceiptFragment.class.getName());
            // commitNow attaches the fragment before injectViews runs below.
            transaction.commitNow();
        } else {
            // After recreation the fragment manager restores the fragment itself, and it is found
            // by the same class-name tag used when adding it.
            fragment = (ReceiptFragment) getSupportFragmentManager().findFragmentByTag(ReceiptFragment.class.getName());
        }

        injectViews();
    }
}
