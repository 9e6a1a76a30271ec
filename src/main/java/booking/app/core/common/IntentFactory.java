/*
 * Builds intents for the address pickers: a search screen through AddressActivity, and a map
 * picker through AddressGeocodingActivity that receives the given title and location. Callers
 * start the returned intents themselves, so screens stay independent of these activities' intent
 * builders.
 */
package booking.app.core.common;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.addressgeocoding.AddressGeocodingActivity;

/**
 * Makes the intents of the screens that pick an address: by searching, or on the map.
 */
public class IntentFactory {

    /** The address search (any stop of no booking); it answers a Place in "data". */
    public Intent createPlaceSearchIntent(Context context, String title) {
        return AddressActivity.createIntent(context, null, null, 3, false);
    }

    public Intent createMapPickerIntent(Context context, String title, LatLng location) {
        return AddressGeocodingActivity.createIntent(context, title, location);
    }
}
