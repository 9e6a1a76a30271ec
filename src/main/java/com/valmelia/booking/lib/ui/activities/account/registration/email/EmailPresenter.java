/*
 * Checks the e-mail with BookingBusinessLogic and, when it is valid, hands it trimmed to the
 * shared registration flow, which moves on to the password step. The check sees the untrimmed
 * text, and an invalid e-mail stays on this step with a validation error.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationPresenter;

@InjectViewState
public class EmailPresenter extends MvpPresenter<EmailView> {

    public void submitEmail(String email) {
        if (!BookingBusinessLogic.isEmailValid(email)) {
            getViewState().showError(new ValidationException.Builder().setCode(ValidationException.INVALID_EMAIL).build());
            return;
        }
        RegistrationPresenter.current().onEmailEntered(email.trim());
    }
}
