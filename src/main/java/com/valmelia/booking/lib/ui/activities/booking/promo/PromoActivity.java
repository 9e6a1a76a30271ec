/*
 * Works on the booking unparceled from the intent, so the caller sees a change only through the
 * "data" result. In add mode the code field is editable and the button asks WsClient for the
 * promo. In remove mode the field shows the applied voucher, and the button removes it without a
 * request.
 */
package com.valmelia.booking.lib.ui.activities.booking.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.network.WsClient;

import app.booking.lib.core.ui.base.BaseActivity;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Applies a promo code to the booking (the service checks it), or removes the one applied. The
 * booking comes back in "data" either way: applied with RESULT_OK, removed with RESULT_CANCELED.
 */
public class PromoActivity extends BaseActivity {

    @Inject
    WsClient wsClient;

    public static Intent createIntent(Context context, boolean addMode, Booking booking) {
        return new Intent(context, PromoActivity.class).putExtra("add_mode", addMode).putExtra("booking", (Parcelable) booking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_promo);
        configureToolbar(true, getString(R.string.promo_title));
        Booking booking = getIntent().getParcelableExtra("booking");
        // A missing "add_mode" extra means add mode.
        boolean addMode = getIntent().getBooleanExtra("add_mode", true);
        EditText code = findViewById(R.id.edit_code);
        TextView error = findViewById(R.id.text_error_message);
        code.setEnabled(addMode);
        if (!addMode) {
            // Remove mode needs a booking that already has a voucher.
            code.setText(booking.getVoucher().getDescription());
        }
        TextView action = findViewById(R.id.action_apply);
        action.setText(addMode ? R.string.apply : R.string.remove);
        action.setOnClickListener(v -> {
            if (!addMode) {
                booking.setVoucher(null);
                // RESULT_CANCELED here still carries the booking, now without a voucher, so
                // callers must read "data" for both results.
                setResult(RESULT_CANCELED, new Intent().putExtra("data", (Parcelable) booking));
                finish();
                return;
            }
            // The lookup runs on the io scheduler and its answer comes back on the main thread,
            // where the views and finish can be used.
            wsClient.findPromo(code.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(voucher -> {
                        booking.setVoucher(voucher);
                        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) booking));
                        finish();
                    }, e -> {
                        // On failure the activity stays open and shows the resolved message, so
                        // the code can be edited and sent again.
                        error.setText(new BookingErrorResolver().getErrorMessage(new BookingException(e)));
                        error.setVisibility(View.VISIBLE);
                    });
        });
    }
}
