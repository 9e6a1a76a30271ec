/*
 * Callbacks from PasswordResetPresenter. Result and error run once, while the sending status keeps
 * its last call and is replayed if the activity is recreated mid-request.
 */
package com.valmelia.booking.lib.ui.activities.account.passwordreset;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(OneExecutionStateStrategy.class)
public interface PasswordResetView extends MvpView {

    @StateStrategyType(AddToEndSingleStrategy.class)
    void onPasswordResetStatus(int status, String login);

    void onPasswordResetResult(boolean successful, String email, String message);

    void onPasswordResetError(String email, String errorMessage, int accountType);
}
