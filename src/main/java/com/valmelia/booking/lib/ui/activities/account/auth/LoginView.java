/*
 * Declares the commands a login screen receives from its presenter through Moxy's view state.
 * Field and loading states keep their latest call and are replayed when a view reattaches.
 * Navigation, errors and the resend dialog run once, so a rotation neither reopens a screen nor
 * shows an error again.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;

import app.booking.lib.core.mvp.BaseView;

/**
 * This is the default for the setters below: only each method's last call is kept, and it is
 * replayed to a recreated view.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface LoginView extends BaseView {

    void setEmailEnabled(boolean enabled);

    void setAccountNumberEnabled(boolean enabled);

    void setFieldsVisible(boolean visible);

    void setLoadingVisible(boolean visible);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openPasswordReset(String email);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openPrivatePasswordReset(String email);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openHome();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void displayError(BookingException exception);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showResendDialog(BookingException exception);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openActivationLinkSent(String email);
}
