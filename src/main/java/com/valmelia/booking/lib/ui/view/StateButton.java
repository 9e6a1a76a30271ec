/*
 * Maps an int state to enabled and alpha: only 0 enables the button, only 1 dims it to 60%
 * opacity, and any other value disables it at full opacity.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button with three states: 0 available (it can be pressed), 1 in progress (dimmed while an
 * answer is awaited) and 2 unavailable (greyed out).
 */
public class StateButton extends AppCompatButton {

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        setEnabled(state == 0);
        setAlpha(state == 1 ? 0.6f : 1f);
    }
}
