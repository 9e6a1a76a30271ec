package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The button that starts a long action: state 1 while it runs, 0 when it may be pressed again.
 */
public class ProgressButton extends StateButton {

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText_(CharSequence text) {
        setText(text);
    }
}
