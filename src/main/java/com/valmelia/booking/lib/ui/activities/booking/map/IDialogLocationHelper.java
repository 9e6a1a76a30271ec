/*
 * Builds a new error dialog on each call, with one button carrying OPEN_SETTINGS; the caller shows
 * the fragment. The activity passed in supplies the texts and starts the system location settings
 * screen when that button's result comes back.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.DialogFragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.view.ButtonItem;

/**
 * Asks the user to turn location services on, with a way to the device's location settings.
 */
public class IDialogLocationHelper {

    /**
     * Result id tied to the settings button; the callback compares against it, so any other result
     * does nothing.
     */
    private static final int OPEN_SETTINGS = 1;

    private final Activity activity;

    public IDialogLocationHelper(Activity activity) {
        this.activity = activity;
    }

    public DialogFragment getDialogFragment() {
        return CommunicationErrorDialog.newInstance(DialogOptions.create()
                        .setTitle(activity.getString(R.string.location_off_title))
                        .setMessage(activity.getString(R.string.location_off_message))
                        .addButton(new ButtonItem(activity.getString(R.string.location_settings), OPEN_SETTINGS)),
                result -> {
                    if (result == OPEN_SETTINGS) {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
    }
}
