/*
 * Commands for the confirmation code step. The question, the password visibility and the code text
 * keep their last call across recreation, while clearing, confirming and network errors run once.
 * The network error carries a message alongside the exception, matching
 * RegistrationFragment.showNetworkError.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmcode;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;

import app.booking.lib.core.mvp.BaseView;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ConfirmationCodeView extends BaseView {

    void setQuestion(String question);

    void setPasswordVisible(boolean visible);

    void setCode(String code);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void clearState();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onCodeConfirmed(String code);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showNetworkError(BookingException exception, String message);
}
