/*
 * Switches between a small photo view and a large one, and remembers which one is showing.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import android.view.View;
import android.widget.ImageView;

/**
 * Shows the driver's small photo enlarged over the screen, and back.
 */
public class PhotoExpander {

    private final View container;
    private boolean expanded;

    public PhotoExpander(View container) {
        this.container = container;
    }

    public void expand(ImageView small, ImageView large) {
        expanded = true;
        // Made INVISIBLE rather than GONE, so the small photo keeps its place and the layout does
        // not shift.
        small.setVisibility(View.INVISIBLE);
        large.setVisibility(View.VISIBLE);
        large.bringToFront();
        // Redraws the container so the new drawing order takes effect.
        container.invalidate();
    }

    public void collapse(ImageView small, ImageView large) {
        expanded = false;
        large.setVisibility(View.GONE);
        small.setVisibility(View.VISIBLE);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
