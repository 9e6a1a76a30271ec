/*
 * Applies the bundled style to a GoogleMap; call it once the map is ready, with a Context that can
 * read the app's resources.
 */
package app.booking.lib.core.ui;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.valmelia.booking.lib.R;

/**
 * Gives a map the brand's look (res/raw/map_style.json).
 */
public class MapStyles {

    public static void apply(Context context, GoogleMap map) {
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));
    }
}
