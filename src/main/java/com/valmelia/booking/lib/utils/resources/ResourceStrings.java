package com.valmelia.booking.lib.utils.resources;

import android.content.Context;

import io.card.payment.CardType;

/**
 * The app's string resources for code that holds no Context; the application sets it at start.
 */
public class ResourceStrings {

    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String format(int resId, Object... args) {
        return context.getString(resId, args);
    }

    public static String cardTypeName(CardType type) {
        return type.name;
    }
}
