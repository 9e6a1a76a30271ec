package com.valmelia.booking.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KeyboardUtils {

    /** True when something on the device can dial a number. */
    public static boolean canMakeCall(Context context) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(context.getPackageManager()) != null;
    }
}
