package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import android.content.Context;
import android.content.Intent;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The screen that picks the minutes to wait after landing, opened with the current ones; it
 * answers "minutes". Its content comes with the pickup-time screens.
 */
public class ExtraTimePickerActivity extends BaseActivity {

    public static Intent newIntent(Context context, int holdOffMinutes) {
        return new Intent(context, ExtraTimePickerActivity.class).putExtra("minutes", holdOffMinutes);
    }
}
