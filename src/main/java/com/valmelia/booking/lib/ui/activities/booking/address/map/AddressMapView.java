/*
 * Extends the map view with one command that delivers the chosen place; it runs once and is not
 * replayed to a re-attached view.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.valmelia.booking.lib.model.Place;

public interface AddressMapView extends MapView {
    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void returnPlace(Place place);
}
