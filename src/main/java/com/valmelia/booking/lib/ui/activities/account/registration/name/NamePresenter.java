/*
 * Checks the name with BookingBusinessLogic and, when it is valid, hands it trimmed to the shared
 * registration flow, which then shows the e-mail step. The check sees the untrimmed text, and an
 * invalid name stays here with a validation error.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.name;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationPresenter;

@InjectViewState
public class NamePresenter extends MvpPresenter<NameView> {

    public void submitName(String name) {
        if (!BookingBusinessLogic.isNameValid(name)) {
            getViewState().showError(new ValidationException.Builder().setCode(ValidationException.INVALID_NAME).build());
            return;
        }
        RegistrationPresenter.current().onNameEntered(name.trim());
    }
}
