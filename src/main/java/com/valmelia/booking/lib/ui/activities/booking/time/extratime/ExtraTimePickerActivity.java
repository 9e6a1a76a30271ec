/*
 * Lets the user pick how many minutes to wait after landing: newIntent passes the current value
 * under "minutes", the picker starts there, and Select returns the picked value under the same key
 * with RESULT_OK.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.extratime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.NumberPicker;

import com.valmelia.booking.lib.R;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The screen that picks the minutes to wait after landing, opened with the current ones; it
 * answers "minutes".
 */
public class ExtraTimePickerActivity extends BaseActivity {

    /**
     * Upper bound of the picker in minutes.
     */
    private static final int MAX_MINUTES = 120;

    public static Intent newIntent(Context context, int holdOffMinutes) {
        return new Intent(context, ExtraTimePickerActivity.class).putExtra("minutes", holdOffMinutes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_extra_time_picker);
        configureToolbar();
        toolbar.setTitle(R.string.extra_time_title);
        NumberPicker minutes = findViewById(R.id.minutes);
        minutes.setMaxValue(MAX_MINUTES);
        // Without the extra the picker starts at 0.
        minutes.setValue(getIntent().getIntExtra("minutes", 0));
        findViewById(R.id.select).setOnClickListener(v -> {
            // Only this button sets a result; leaving any other way returns the activity's default
            // cancelled result.
            setResult(RESULT_OK, new Intent().putExtra("minutes", minutes.getValue()));
            finish();
        });
    }
}
