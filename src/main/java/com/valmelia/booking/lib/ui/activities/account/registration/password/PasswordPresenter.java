/*
 * Checks the password typed on the registration password step. A password the business rule
 * rejects is reported to the view as a short-password validation error and goes no further; a
 * valid one is passed on.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.password;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationPresenter;

@InjectViewState
public class PasswordPresenter extends MvpPresenter<PasswordView> {

    public void submitPassword(String password) {
        if (!BookingBusinessLogic.isPasswordValid(password)) {
            getViewState().showError(new ValidationException.Builder().setCode(ValidationException.SHORT_PASSWORD).build());
            return;
        }
        // The accepted password goes to the presenter that RegistrationPresenter.current()
        // returns.
        RegistrationPresenter.current().onPasswordEntered(password);
    }
}
