/*
 * Presenter behind the sign-in screen. It checks the form locally, then calls LoginManager.login
 * on an io thread and reports the outcome to the view on the main thread: open home, offer an
 * activation link, or show the error in the form or a dialog. setDependencies must run before
 * login or resendActivation, which use the managers it keeps.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;

import org.apache.commons.lang3.StringUtils;

import booking.client.app.core.AuthRepository;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs in with a private account (e-mail, password) or a business one (also the account number).
 */
@InjectViewState
public class LoginPresenter extends MvpPresenter<LoginView> {

    private LoginManager loginManager;
    private WsClient wsClient;
    /**
     * Set by setUserType and used only to pick the password-reset screen. login takes its own type
     * argument.
     */
    private int userType;

    public void setDependencies(LoginManager loginManager, SyncProcessor syncProcessor, SyncProcessor.SyncNotificator syncNotificator, WsClient wsClient, AuthRepository authRepository) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
    }

    /**
     * Only the business form asks for the account number.
     */
    public void setUserType(int userType) {
        this.userType = userType;
        getViewState().setFieldsVisible(userType == Profile.BUSINESS.code());
    }

    public void rememberEmail(String email) {
        if (userType == Profile.BUSINESS.code()) {
            // Business and private accounts have different reset screens, and the typed e-mail is
            // carried over to either.
            getViewState().openPasswordReset(email);
        } else {
            getViewState().openPrivatePasswordReset(email);
        }
    }

    /**
     * An empty field is refused here; the service's refusal shows in the form, a business account
     * not yet activated offers to resend its link, and no answer at all shows in a dialog.
     */
    public void login(int userType, String email, String password, String accountNumber) {
        boolean business = userType == Profile.BUSINESS.code();
        // Fields are checked in this order: account number (business only), e-mail, password. A
        // business form with both account number and e-mail blank reports EMPTY_ACCOUNT_NUMBER.
        // The password check uses isEmpty, so a password of spaces alone passes.
        int empty = business && StringUtils.isBlank(accountNumber) ? ValidationException.EMPTY_ACCOUNT_NUMBER
                : StringUtils.isBlank(email) ? ValidationException.EMPTY_EMAIL
                : StringUtils.isEmpty(password) ? ValidationException.EMPTY_PASSWORD : 0;
        if (empty != 0) {
            getViewState().showError(new ValidationException.Builder().setCode(empty).build());
            return;
        }
        // Private accounts sign in with a null company id.
        String companyId = business ? accountNumber.trim() : null;
        getViewState().showProgress();
        // The e-mail is trimmed, but the password is sent exactly as typed. The blocking call runs
        // on the io scheduler.
        Observable.fromCallable(() -> loginManager.login(business ? Profile.BUSINESS : Profile.PRIVATE, companyId, email.trim(), password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    getViewState().hideProgress();
                    getViewState().openHome();
                }, e -> {
                    getViewState().hideProgress();
                    BookingException error = BookingException.of(e);
                    // Checked first. A not-activated account keeps its credentials so the resend
                    // dialog can use them; for a private account the saved company id is null.
                    if ("NOT_ACTIVATED".equals(error.getOriginalType())) {
                        loginManager.saveBusinessRegistrationData(companyId, email.trim(), password);
                        getViewState().showResendDialog(error);
                    } else if (error instanceof CommunicationException && !((CommunicationException) error).isNetworkError()) {
                        getViewState().showError(error);
                    } else {
                        getViewState().displayError(error);
                    }
                });
    }

    public void resendActivation(String accountNumber, String email, String password) {
        getViewState().showProgress();
        // accountNumber and email must not be null, as both are trimmed here.
        wsClient.resendActivation(accountNumber.trim(), email.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    getViewState().hideProgress();
                    // The trimmed e-mail is shown as the address the link was sent to.
                    getViewState().openActivationLinkSent(email.trim());
                }, e -> {
                    getViewState().hideProgress();
                    getViewState().displayError(BookingException.of(e));
                });
    }
}
