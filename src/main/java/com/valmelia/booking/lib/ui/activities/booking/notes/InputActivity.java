/*
 * Shows the "title" extra in the toolbar and the "text" extra in an edit field. On Done, the
 * field's text goes back with RESULT_OK.
 */
package com.valmelia.booking.lib.ui.activities.booking.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.valmelia.booking.lib.R;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * Edits a text under a title (such as notes for the driver); Done answers it in "data".
 */
public class InputActivity extends BaseActivity {

    public static Intent createIntent(Context context, String title, String text) {
        return new Intent(context, InputActivity.class).putExtra("title", title).putExtra("text", text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_input);
        configureToolbar();
        toolbar.setTitle(getIntent().getStringExtra("title"));
        EditText text = findViewById(R.id.text);
        // A missing extra gives null, which an EditText shows as empty.
        text.setText(getIntent().getStringExtra("text"));
        findViewById(R.id.done).setOnClickListener(v -> {
            // The text goes back as typed, possibly empty; leaving by Back returns RESULT_CANCELED
            // with no data.
            setResult(RESULT_OK, new Intent().putExtra("data", text.getText().toString()));
            finish();
        });
    }
}
