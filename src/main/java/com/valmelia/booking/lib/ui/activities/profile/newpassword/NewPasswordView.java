/*
 * Adds the new-password screen's inline error and success callbacks to BaseView.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import app.booking.lib.core.mvp.BaseView;

public interface NewPasswordView extends BaseView {
    void showPasswordMismatchError();

    void onPasswordChanged();
}
