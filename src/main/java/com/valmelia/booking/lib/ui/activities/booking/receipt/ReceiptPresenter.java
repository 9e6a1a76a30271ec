/*
 * Checks the email and sends the receipt request through the WsClient and booking id given in
 * setup, which must run before sendReceipt. A valid email switches the view to progress and starts
 * the request. On success the view finishes with that email. On failure it shows the error. An
 * invalid email sends nothing and shows a ValidationException built with code 1037.
 */
package com.valmelia.booking.lib.ui.activities.booking.receipt;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionBuilder;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingBusinessLogic;

import app.booking.lib.core.mvp.BaseView;
import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ReceiptPresenter extends MvpPresenter<ReceiptView> {

    /**
     * Both fields stay unset until setup is called.
     */
    private WsClient wsClient;
    private long bookingId;

    public void setup(WsClient wsClient, long bookingId) {
        this.wsClient = wsClient;
        this.bookingId = bookingId;
    }

    public void sendReceipt(final String email) {
        if (BookingBusinessLogic.isEmailValid(false, email)) {
            getViewState().showProgress();

            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where the view calls below are made.
            wsClient.sendReceipt(email, bookingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        getViewState().hideProgress();
                        getViewState().finishWithResult(email);
                    }, error -> {
                        getViewState().hideProgress();
                        getViewState().showError((BookingException) error);
                    });
        } else {
            // The validation error goes through the same showError path as request failures.
            BaseView viewState = getViewState();
            ExceptionBuilder<ValidationException> builder = new ValidationException.Builder();
            builder.setCode(1037);
            viewState.showError(builder.build());
        }
    }
}
