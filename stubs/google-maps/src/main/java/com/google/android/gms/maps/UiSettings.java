// Stand-in for Google Maps' UiSettings: keeps the gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean scroll = true;
    private boolean zoom = true;
    /**
     * This setting is kept but never read, and no isMapToolbarEnabled getter is offered as in the
     * real class.
     */
    private boolean mapToolbar = true;

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        scroll = enabled;
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }
}
