/*
 * Checks a re-entered password against the signed-in account and starts a password reset for that
 * account, reporting through PasswordConfirmationView. The collaborators come from init, not the
 * constructor, so init must run before verifyPassword or requestPasswordReset, which would
 * otherwise dereference null fields. All callbacks go through getViewState rather than a stored
 * view reference.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.AccountInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.WsResponse;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.apache.commons.lang3.StringUtils;

import com.valmelia.booking.lib.R;
import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PasswordConfirmationPresenter extends MvpPresenter<PasswordConfirmationView> {

    private LoginManager loginManager;
    private WsClient wsClient;

    /**
     * Called from the fragment's onCreate. A second call replaces both references.
     */
    public void init(LoginManager loginManager, WsClient wsClient) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
    }

    /**
     * There are three outcomes, each logged as "isPasswordInput". A match confirms and logs
     * success "true". A mismatch, or input rejected by StringUtils.isNotBlank, shows a hint and logs
     * "false". The comparison goes through loginManager with no network call.
     */
    public void verifyPassword(String password) {
        if (StringUtils.isNotBlank(password)) {
            if (loginManager.isPasswordEquals(password)) {
                getViewState().onPasswordConfirmed();
                AnalyticsParams params = new AnalyticsParams();
                params.putString("success", "true");
                AnalyticsLogger.logEvent("isPasswordInput", params.build());
            } else {
                getViewState().showInfo(ResourceStrings.getString(R.string.error_wrong_password));
                AnalyticsParams params = new AnalyticsParams();
                params.putString("success", "false");
                AnalyticsLogger.logEvent("isPasswordInput", params.build());
            }
        } else {
            getViewState().showInfo(ResourceStrings.getString(R.string.type_password));
            AnalyticsParams params = new AnalyticsParams();
            params.putString("success", "false");
            AnalyticsLogger.logEvent("isPasswordInput", params.build());
        }
    }

    /**
     * Logs the open event first, whatever path follows. For a private account it asks the server
     * to send a reminder and shows progress until the reply; for any other type it opens the
     * private reset screen straight away with the email. Example: the type equals
     * Profile.PRIVATE.code() and the account number is null, so remind(email, "") is sent and, on
     * success, openPasswordResetConfirm(email, "") is called.
     */
    public void requestPasswordReset() {
        AnalyticsLogger.logEvent("openResetPassword", null);
        AccountInfo accountInfo = loginManager.getCurrentAccountInfo();
        // getCurrentAccountInfo is used without a null check, so a signed-in account is a
        // precondition.
        if (accountInfo.getType() == Profile.PRIVATE.code()) {
            getViewState().showProgress();
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // so the view callbacks below run on the UI thread.
            wsClient.remind(accountInfo.getEmail(), StringUtils.defaultString(accountInfo.getAccountNumber()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((WsResponse result) -> {
                        getViewState().hideProgress();
                        getViewState().openPasswordResetConfirm(accountInfo.getEmail(), StringUtils.defaultString(accountInfo.getAccountNumber()));
                    }, (Throwable e) -> {
                        // Progress is hidden first on the error path as well.
                        getViewState().hideProgress();
                        // A CommunicationException goes to showError, which the fragment turns
                        // into the activity's dialog. Any other failure is resolved to a message
                        // and shown inline through showInfo.
                        if (e instanceof CommunicationException) {
                            getViewState().showError(new BookingException(e));
                        } else {
                            getViewState().showInfo(new BookingErrorResolver().getErrorMessage(new BookingException(e)));
                        }
                    });
        } else {
            getViewState().openPrivatePasswordReset(accountInfo.getEmail());
        }
    }
}
