/*
 * Commands for an activation screen. The message texts and the visibility of its option groups and
 * buttons keep their last call and are replayed on recreation, while navigating to login and the
 * activation success run once.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface ActivationView extends MvpView {

    void setLongMessage(String longMessage);

    void setShortMessage(String shortMessage);

    void setLinkOptionsVisible(boolean visible);

    void setReLoginOptionsVisible(boolean visible);

    void setAccountTypesVisible(boolean visible);

    void setHomeButtonVisible(boolean visible);

    void setResendButtonVisible(boolean visible);

    /**
     * Runs once, so a recreated screen does not open login a second time.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void navigateToAuth(String number, String email, boolean personal);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAccountActivated();
}
