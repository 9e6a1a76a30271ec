package app.booking.lib.core;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents of the app's main places.
 */
public class NavigationManager {

    /**
     * The main screen (the pickup map); with clearTask it replaces the whole task.
     */
    public Intent createMainIntent(Context context, boolean clearTask) {
        Intent intent = new Intent().setClassName(context, "com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity");
        return clearTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK) : intent;
    }
}
