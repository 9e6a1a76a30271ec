/*
 * Callbacks through which AddCreditCardPresenter drives the add-card screen: show a message, close
 * without a card, or report the card saved.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import com.arellomobile.mvp.MvpView;

/**
 * What AddCreditCardPresenter tells the screen that adds a card.
 */
public interface AddCardView extends MvpView {

    void showMessage(String message);

    void close();

    void onSuccess();
}
