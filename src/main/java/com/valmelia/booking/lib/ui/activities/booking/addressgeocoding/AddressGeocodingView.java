/*
 * Commands from the geocoding presenter to its screen. By default, each command replaces its own
 * earlier call in the saved state and is replayed when the screen is recreated. The one-shot
 * commands below run only once, so a recreated screen does not refocus, move the camera or finish
 * again.
 */
package com.valmelia.booking.lib.ui.activities.booking.addressgeocoding;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;

import app.booking.lib.core.mvp.BaseView;

/**
 * The screen that turns the map's point into an address the user may still edit.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface AddressGeocodingView extends BaseView {

    void setPreferAddressText(boolean preferAddressText);

    void setAvailable();

    void showAddressText(String address);

    void showWarning(String warning, boolean callable);

    void hideWarning();

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCurrentAddress();

    /**
     * A camera move runs once, so a drag made after it is not undone by a replay.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void showCoordinates(double latitude, double longitude);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void returnAddress(Place place);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void returnAddressText(String address);
}
