/*
 * Matches each booking stop against the saved favourites and sets the stop's alias to the first
 * favourite found within 50 m.
 */
package com.valmelia.booking.lib.services.merge;

import android.location.Location;

import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.services.SpecialAddressProvider;

import java.util.List;

/**
 * Names each stop after the favourite it lies at (within 50 m), or leaves it unnamed.
 */
public class AddressCorrector {

    private static final float SAME_PLACE_METRES = 50;

    private final SpecialAddressProvider provider;

    public AddressCorrector(SpecialAddressProvider provider) {
        this.provider = provider;
    }

    public void correctAliases(List<BookingStop> stops) {
        // The favourites are read once for the whole list, ordered by name, so where favourites
        // overlap the first name alphabetically wins.
        List<SpecialAddress> favourites = provider.getAll();
        float[] distance = new float[1];
        for (BookingStop stop : stops) {
            // The alias is cleared first, so a stop that has moved away from a favourite loses its
            // old name.
            stop.setAlias(null);
            for (SpecialAddress favourite : favourites) {
                // The distance in metres is written into distance[0]. A stop 30 m from "Home"
                // takes that alias; one 51 m away does not.
                Location.distanceBetween(stop.getLatitude(), stop.getLongitude(), favourite.getLatitude(), favourite.getLongitude(), distance);
                if (distance[0] <= SAME_PLACE_METRES) {
                    stop.setAlias(favourite.getAlias());
                    break;
                }
            }
        }
    }
}
