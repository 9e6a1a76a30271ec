/*
 * Turns web addresses, e-mail addresses and phone numbers inside a TextView's text into tappable
 * links, using the platform's Linkify with those three kinds.
 */
package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.text.util.Linkify;
import android.widget.TextView;

public class LinkifyUtils {

    /** Makes the web addresses, e-mails and phone numbers in the text links. */
    public static void linkify(TextView view, Activity activity) {
        Linkify.addLinks(view, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
    }
}
