package com.valmelia.booking.lib.utils.common;

import android.content.Context;

/**
 * The brand's texts, by resource.
 */
public class Configuration {

    private final Context context;

    Configuration(Context context) {
        this.context = context;
    }

    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }
}
