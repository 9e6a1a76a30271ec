/*
 * Makes the full service card skip the icon-holder background tint and instead tint the service
 * icon grey according to the error state.
 */
package com.valmelia.booking.lib.ui.activities.booking.map.adapter.view;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.valmelia.booking.lib.R;

public class FullServiceViewNoColor  extends FullServiceView {

    public FullServiceViewNoColor(Context context, int resId) {
        super(context, resId);
        // Set after super returns, but before any bind or setError call, so setIconHolderActive
        // never tints this card.
        withColor = false;
    }

    @Override
    public void setError(boolean isError) {
        super.setError(isError);
        // Error uses pinkish_grey_two and normal uses warm_grey_two, so the icon carries the state
        // that the holder colour shows elsewhere.
        iconService.setColorFilter(ContextCompat.getColor(getContext(), isError ? R.color.pinkish_grey_two : R.color.warm_grey_two));
    }
}
