/*
 * Base class for the registration steps. It reads the flow's data from the global
 * RegistrationPresenter and routes errors and progress to the hosting activity, which must
 * implement BaseView or the casts fail.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.os.Bundle;

import com.valmelia.booking.lib.exception.BookingException;

import app.booking.lib.core.mvp.BaseView;
import app.booking.lib.core.ui.base.BaseFragment;

/**
 * A step of the registration; it reports errors and progress through the registration screen.
 */
public class RegistrationFragment extends BaseFragment {

    /**
     * Sends the step's input on; each step with one input overrides it.
     */
    public void submit() {
    }

    /**
     * What the registration knows so far, for the step to fill in.
     */
    public void onRegistrationData(String title, String firstName, String lastName, String registrationId, String phoneInstructions) {
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after every view restore, so a recreated step gets the name and registration id
        // again. The other arguments are null.
        onRegistrationData(null, null, registration().getName(), registration().getRegistrationId(), null);
    }

    protected RegistrationPresenter registration() {
        return RegistrationPresenter.current();
    }

    public void showError(BookingException exception) {
        ((BaseView) requireActivity()).showError(exception);
    }

    /**
     * The message argument is not shown; the error dialog is built from the exception alone.
     */
    public void showNetworkError(BookingException exception, String message) {
        showError(exception);
    }

    public void showProgress() {
        ((BaseView) requireActivity()).showProgress();
    }

    public void hideProgress() {
        ((BaseView) requireActivity()).hideProgress();
    }
}
