/*
 * Commands for the registration's e-mail step, including prefilling its field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import app.booking.lib.core.mvp.BaseView;

public interface EmailView extends BaseView {

    void setEmail(String email);
}
