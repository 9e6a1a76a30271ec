/*
 * View contract for the password step: the presenter can set the password and report errors.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.password;

import com.valmelia.booking.lib.exception.BookingException;

import app.booking.lib.core.mvp.BaseView;

public interface PasswordView extends BaseView {

    void setPassword(String password);

    @Override
    void showError(BookingException exception);
}
