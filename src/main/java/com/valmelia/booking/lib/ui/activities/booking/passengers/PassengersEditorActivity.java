/*
 * Sets up a count picker from the intent extras and a resource maximum. On Done, the picker's
 * count goes back as an int with RESULT_OK.
 */
package com.valmelia.booking.lib.ui.activities.booking.passengers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.dialogs.CountPickerView;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Picks how many travel, from one to the most a booking takes, starting at the adults and the
 * children in child seats; Done answers the number in "data".
 */
public class PassengersEditorActivity extends BaseActivity {

    public static Intent createIntent(Context context, int adultSeats, int childSeats) {
        return new Intent(context, PassengersEditorActivity.class).putExtra("adults", adultSeats).putExtra("children", childSeats);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_passengers);
        configureToolbar(true, getString(R.string.passengers_title));
        CountPickerView picker = findViewById(R.id.count_picker);
        picker.setMinCount(1);
        // Starts at adults plus children, with defaults of 1 and 0: 2 adults and 1 child start the
        // picker at 3.
        picker.setSelectedCount(getIntent().getIntExtra("adults", 1) + getIntent().getIntExtra("children", 0));
        picker.setMaxCount(getResources().getInteger(R.integer.max_passengers));
        // apply runs once, after the minimum, the selection and the maximum are all set.
        picker.apply();
        findViewById(R.id.done).setOnClickListener(v -> {
            // Only the total goes back, not the split between adults and children.
            setResult(RESULT_OK, new Intent().putExtra("data", picker.getCount()));
            finish();
        });
    }
}
