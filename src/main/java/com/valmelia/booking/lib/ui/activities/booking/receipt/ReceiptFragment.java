/*
 * Shows an email field prefilled from the arguments and a send button, and forwards each throttled
 * tap to ReceiptPresenter.sendReceipt. The presenter answers through ReceiptView. It switches the
 * button's progress state, shows an error message in an information panel, or finishes the host
 * activity with the email. The presenter receives the WsClient and booking id in onCreateView
 * before the views are wired.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;

public class ReceiptFragment extends BaseFragment implements ReceiptView {

    private ProgressButton sendButton;
    private EditText emailField;
    private ViewGroup informationContainer;
    private TextView informationText;

    /**
     * The argument keys must match those read in injectViews and onCreateView.
     */
    public static ReceiptFragment newInstance(String email, long bookingId) {
        Bundle args = new Bundle();
        args.putString("arg_email", email);
        args.putLong("arg_booking_id", bookingId);

        ReceiptFragment fragment = new ReceiptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Inject
    WsClient wsClient;

    @InjectPresenter
    ReceiptPresenter presenter;

    /**
     * Runs from onCreateView once the layout is inflated. It gives the email field focus with the
     * keyboard shown before wiring the button.
     */
    private void injectViews(View rootView) {
        sendButton = rootView.findViewById(R.id.button_send_receipt);
        emailField = rootView.findViewById(R.id.edit_email);
        informationContainer = rootView.findViewById(R.id.information_container);
        informationText = rootView.findViewById(R.id.information);

        emailField.requestFocus();
        emailField.setText(getArguments().getString("arg_email"));
        KeyboardUtils.showKeyboard(getActivity());

        // The email text is read at tap time, so edits made after binding are the ones sent; taps
        // pass through throttleClicks first.
        RxView.clicks(sendButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(v -> presenter.sendReceipt(emailField.getText().toString()));
    }

    /**
     * Assumes the host is a ReceiptActivity; the cast fails under any other activity.
     */
    @Override
    public void finishWithResult(String email) {
        ((ReceiptActivity) getBaseActivity()).finishWithResult(email);
    }

    @Override
    public void hideProgress() {
        // Returns the button to state 0 after the request ends; showProgress sets state 1 while it
        // runs.
        sendButton.setState(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_receipt, container, false);

        // setup comes before injectViews so the presenter already has the client and booking id
        // when a tap can call sendReceipt.
        presenter.setup(wsClient, getArguments().getLong("arg_booking_id"));
        injectViews(view);
        return view;
    }

    @Override
    public void showError(BookingException exception) {
        // Nothing in this fragment hides the panel again once an error has been shown.
        informationContainer.setVisibility(View.VISIBLE);
        informationText.setText(new BookingErrorResolver().getErrorMessage(exception));
    }

    @Override
    public void showProgress() {
        sendButton.setState(1);
    }
}
