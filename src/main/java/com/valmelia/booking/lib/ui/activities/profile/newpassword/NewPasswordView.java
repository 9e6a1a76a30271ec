package com.valmelia.booking.lib.ui.activities.profile.newpassword;

import app.booking.common.lib.view.BaseView;

/**
 * Screen callbacks for a rejected new password and a completed change.
 */
public interface NewPasswordView extends BaseView {
    void showPasswordMismatchError();

    void onPasswordChanged();
}
