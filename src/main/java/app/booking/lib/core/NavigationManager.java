/*
 * Central place to build navigation intents; every method targets the pickup map and differs only
 * in which PickupScreenActivity intent builder it calls.
 */
package app.booking.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;

/**
 * Builds the intents of the app's main places: the main screen, a new booking on the map.
 */
public class NavigationManager {

    /**
     * The main screen (the pickup map); with clearTask it replaces the whole task.
     */
    public Intent createMainIntent(Context context, boolean clearTask) {
        return clearTask ? PickupScreenActivity.intent(context) : PickupScreenActivity.intent(context, false);
    }

    /**
     * Same intent as createMainIntent(activity, true).
     */
    public Intent getHomeIntent(Activity activity) {
        return PickupScreenActivity.intent(activity);
    }

    /**
     * Same intent as createMainIntent(activity, false).
     */
    public Intent getParentIntent(Activity activity) {
        return PickupScreenActivity.intent(activity, false);
    }
}
