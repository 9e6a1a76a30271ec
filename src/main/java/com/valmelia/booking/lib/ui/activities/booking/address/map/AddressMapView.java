package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.valmelia.booking.lib.model.Place;

import booking.app.core.common.mvp.BaseView;

/**
 * Adds to MapView the call that returns the chosen place.
 */
public interface AddressMapView extends BaseView {
    void returnPlace(Place place);
}
