/*
 * Changes the signed-in user's password: savePassword first compares the new one locally with the
 * current one and only then calls the login manager, showing progress for the request and
 * reporting success or the error to the view. init must be called first.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.services.LoginManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Saves a new password on the web service; the current one is refused as the new one.
 */
@InjectViewState
public class NewPasswordPresenter extends MvpPresenter<NewPasswordView> {

    private LoginManager loginManager;

    public void init(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    public void savePassword(String password) {
        if (loginManager.isPasswordEquals(password)) {
            // A new password equal to the current one is reported through the mismatch error, and
            // nothing is sent.
            getViewState().showPasswordMismatchError();
            return;
        }
        loginManager.changePasswordAsObservable(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> getViewState().showProgress())
                .subscribe(response -> {
                    getViewState().hideProgress();
                    getViewState().onPasswordChanged();
                }, throwable -> {
                    getViewState().hideProgress();
                    getViewState().showError(new BookingException(throwable));
                });
    }
}
