/*
 * Copies a GoogleMap's scroll and zoom gesture flags into a Bundle and applies them back later.
 * Gestures turned off for a while can then be restored as they were.
 */
package com.valmelia.booking.lib.utils.map;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

/**
 * Saves a map's gesture settings and puts them back; restore does nothing without a map or a
 * saved state.
 */
public class MapUiSettings {

    public static Bundle save(GoogleMap map) {
        Bundle state = new Bundle();
        state.putBoolean("scroll", map.getUiSettings().isScrollGesturesEnabled());
        state.putBoolean("zoom", map.getUiSettings().isZoomGesturesEnabled());
        return state;
    }

    public static void restore(GoogleMap map, Bundle state) {
        if (map != null && state != null) {
            UiSettings settings = map.getUiSettings();
            // Bundle.getBoolean gives false for a missing key, so a bundle without these keys
            // turns both gestures off.
            settings.setScrollGesturesEnabled(state.getBoolean("scroll"));
            settings.setZoomGesturesEnabled(state.getBoolean("zoom"));
        }
    }
}
