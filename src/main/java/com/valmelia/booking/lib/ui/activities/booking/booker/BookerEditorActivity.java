/*
 * Fills three fields from the booker in the intent, if there is one. On Done it builds a new
 * Passenger from the fields' current text and finishes with that Passenger as the result.
 */
package com.valmelia.booking.lib.ui.activities.booking.booker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.EditText;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Passenger;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Edits who the booking is for: name, phone and e-mail; Done answers the booker in "data".
 */
public class BookerEditorActivity extends BaseActivity {

    public static Intent createIntent(Context context, Passenger passenger) {
        return new Intent(context, BookerEditorActivity.class).putExtra("booker", (Parcelable) passenger);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_booker_editor);
        configureToolbar(true, getString(R.string.booker_title));
        EditText name = findViewById(R.id.edit_name);
        EditText phone = findViewById(R.id.edit_phone);
        EditText email = findViewById(R.id.edit_email);
        // With no booker in the intent, the fields start empty.
        Passenger booker = getIntent().getParcelableExtra("booker");
        if (booker != null) {
            name.setText(booker.getName());
            phone.setText(booker.getPhone());
            email.setText(booker.getEmail());
        }
        findViewById(R.id.done).setOnClickListener(v -> {
            // Texts go in as typed, untrimmed and unchecked; an empty field gives an empty string,
            // not null.
            Passenger edited = new Passenger(name.getText().toString(), phone.getText().toString(), email.getText().toString());
            // The result is a new object, so this screen never changes the booker passed in.
            setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) edited));
            finish();
        });
    }
}
