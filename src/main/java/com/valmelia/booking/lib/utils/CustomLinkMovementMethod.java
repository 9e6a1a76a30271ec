/*
 * Wraps LinkMovementMethod's link handling. A tapped link whose intent no installed app can take
 * is swallowed instead of breaking the touch handling.
 */
package com.valmelia.booking.lib.utils;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens tapped links; a device with nothing to open them leaves the tap without effect.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException noBrowser) {
            // Returning true marks the touch as consumed after the failed launch.
            return true;
        }
    }
}
