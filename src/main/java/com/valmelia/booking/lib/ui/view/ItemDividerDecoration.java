/*
 * Swaps the divider that DividerItemDecoration takes from the theme for a drawable resource, drawn
 * between items along the given orientation.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * Draws the given drawable between a list's rows.
 */
public class ItemDividerDecoration extends DividerItemDecoration {

    public ItemDividerDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}
