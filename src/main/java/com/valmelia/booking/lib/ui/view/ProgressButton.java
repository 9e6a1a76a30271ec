/*
 * Keeps the label from inflation and switches between it and the wait text; any state other than 0
 * disables the button and shows the wait text.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.valmelia.booking.lib.R;

/**
 * A button that shows its work: state 1 disables it and says "Please wait", state 0 gives its label
 * back.
 */
public class ProgressButton extends AppCompatButton {

    private CharSequence label;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = getText();
    }

    public void setState(int state) {
        setEnabled(state == 0);
        setText(state == 0 ? label : getContext().getString(R.string.please_wait));
    }

    /**
     * A new label, given back after the work too.
     */
    public void setLabel(CharSequence text) {
        // The text changes at once, so a call during work replaces the wait text until the next
        // setState.
        label = text;
        setText(text);
    }
}
