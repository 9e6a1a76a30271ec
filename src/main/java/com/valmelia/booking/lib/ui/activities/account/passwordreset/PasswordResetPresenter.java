/*
 * Runs a password reset request. It first reports the sending status, then calls the web client's
 * remind on the io scheduler and reports the result or the resolved error message on the main
 * thread. init must be called before start, since start uses the stored client.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the web service to send a password reset: status SENDING while it runs, then the result or
 * the error (with the account type as flag).
 */
@InjectViewState
public class PasswordResetPresenter extends MvpPresenter<PasswordResetView> {

    public static final int STATUS_SENDING = 1;

    private WsClient wsClient;

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    public void start(String login, String accountNumber, int accountType) {
        getViewState().onPasswordResetStatus(STATUS_SENDING, login);
        // Only the business type sends the account number; every other type sends null in its
        // place, so a private reset sends just the login.
        wsClient.remind(login, accountType == Profile.BUSINESS.code() ? accountNumber : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> getViewState().onPasswordResetResult(true, login, response.getMessage()),
                        e -> getViewState().onPasswordResetError(login, new BookingErrorResolver().getErrorMessage(BookingException.of(e)), accountType));
    }
}
