/*
 * Keeps the last place the map presenter set and passes it to the view on Select. With no place
 * yet, or while a lookup is pending, Select does nothing.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.valmelia.booking.lib.model.Place;

/**
 * Holds the place the map now points at; Select returns it.
 */
public class AddressSelectionHandler {

    private final AddressMapView view;
    private Place place;

    public AddressSelectionHandler(AddressMapView view) {
        this.view = view;
    }

    void setPlace(Place place) {
        this.place = place;
    }

    public void onSelect() {
        if (place != null) {
            view.returnPlace(place);
        }
    }
}
