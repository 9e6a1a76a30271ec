/*
 * Passes every event to the delegate first and times only down events. The time of the last
 * unpaired down is kept in one field and reset to -1 after a pair, so a third quick touch starts a
 * new pair rather than making another double.
 */
package com.valmelia.booking.lib.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Hands every touch to the given listener, and reports two quick touches in a row to
 * onDoubleTouch, whose answer then says whether the second touch was consumed.
 */
public abstract class DoubleTouchListener implements View.OnTouchListener {

    private final View.OnTouchListener delegate;
    private long lastDown = -1;

    public DoubleTouchListener(View.OnTouchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = delegate.onTouch(v, event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // e.g. with a 300 ms timeout, downs at 1000 and 1250 ms make a pair; a down at 1400
            // then starts over.
            boolean second = lastDown >= 0 && event.getEventTime() - lastDown <= ViewConfiguration.getDoubleTapTimeout();
            lastDown = second ? -1 : event.getEventTime();
            if (second) {
                return onDoubleTouch();
            }
        }
        return handled;
    }

    protected abstract boolean onDoubleTouch();
}
