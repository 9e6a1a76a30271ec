/*
 * Adds two commands for the registration screen to the progress and error commands of BaseView.
 * Both run once, so a recreated screen neither repeats the success dialog nor reopens login.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import app.booking.lib.core.mvp.BaseView;

public interface RegistrationView extends BaseView {

    /**
     * The account is registered or activated and signed in.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void onAccountActivated();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void navigateToAuth(String number, String email, boolean personal);
}
