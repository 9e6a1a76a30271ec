package app.booking.lib.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;

/**
 * Where the app goes home to: the main screen, a new booking on the map.
 */
public class NavigationManager {

    /** The main screen as the root of a new task. */
    public Intent createMainIntent(Context context, boolean openDrawer) {
        return PickupScreenActivity.intent(context, openDrawer).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public Intent getHomeIntent(Activity activity) {
        return PickupScreenActivity.intent(activity);
    }

    public Intent getParentIntent(Activity activity) {
        return PickupScreenActivity.intent(activity, false);
    }
}
