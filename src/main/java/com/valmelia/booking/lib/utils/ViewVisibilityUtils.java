package com.valmelia.booking.lib.utils;

import android.view.View;

public class ViewVisibilityUtils {

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        view.setVisibility(View.GONE);
    }
}
