package com.valmelia.booking.lib.utils;

import android.text.method.LinkMovementMethod;

/**
 * Lets the links in a text answer taps.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {
}
