/*
 * View contract for the name step: the presenter can set the name and report errors.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.name;

import com.valmelia.booking.lib.exception.BookingException;

import app.booking.lib.core.mvp.BaseView;

public interface NameView extends BaseView {

    void setName(String name);

    @Override
    void showError(BookingException exception);
}
