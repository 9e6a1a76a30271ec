/*
 * A list where the user edits the counts of a booking's extras. Each row opens a count picker for
 * its extra, whose result replaces that extra in the list. Done returns the whole list to the
 * caller.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.ui.activities.booking.extras.countpicker.BookingExtrasCountPickerActivity;

import java.util.ArrayList;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The extras a booking's service offers, each with its count; a row opens the count picker of
 * its extra, and Done answers the extras in "data".
 */
public class BookingExtrasActivity extends BaseActivity {

    public static Intent createIntent(Context context, ArrayList<BookingExtra> extras) {
        return new Intent(context, BookingExtrasActivity.class).putParcelableArrayListExtra("extras", extras);
    }

    /**
     * The list taken from the intent, changed in place as each picker returns.
     */
    private ArrayList<BookingExtra> extras;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_booking_extras);
        configureToolbar(true, getString(R.string.booking_extras));
        extras = getIntent().getParcelableArrayListExtra("extras");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivityForResult(BookingExtrasCountPickerActivity.createIntent(this, extras.get(position)), position));
        findViewById(R.id.done).setOnClickListener(v -> {
            // Returns the list whether or not anything changed. Leaving any other way sets no
            // result.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", extras));
            finish();
        });
        showExtras();
    }

    /** The request code is the row of the extra picked. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the extra as it was.
        if (resultCode == RESULT_OK) {
            extras.set(requestCode, data.getParcelableExtra("data"));
            showExtras();
        }
    }

    private void showExtras() {
        // Rebuilds every row, so a changed count replaces the old text instead of adding a row.
        adapter.clear();
        for (BookingExtra extra : extras) {
            adapter.add(getString(R.string.extra_count, extra.getName(), extra.getCount()));
        }
    }
}
