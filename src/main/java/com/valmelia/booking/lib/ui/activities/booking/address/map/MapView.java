/*
 * Under AddToEndSingleStrategy, each command replaces its own earlier call in the saved view
 * state. A recreated view therefore replays only the latest warning, address text, ETA and select
 * state.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;

import app.booking.lib.core.mvp.BaseView;

/**
 * The map pick: the pin (its progress, the stop's number or the ETA), the address at the centre,
 * the warning, and whether the place can be selected.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface MapView extends BaseView {

    void setSelectEnabled(boolean isSelectEnabled);

    void showWarning(String warning, boolean hasPhone);

    void hideWarning();

    void showSearchText(String address);

    void showStopNumber(int stopNumberTitle);

    void clearSearch();

    void showEta(Integer eta);
}
