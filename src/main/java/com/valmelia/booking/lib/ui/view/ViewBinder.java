/*
 * Binds three clicks on views found by id under root and returns the same root, so it can wrap an
 * inflate call. A root lacking one of the ids gets null from findViewById and throws.
 */
package com.valmelia.booking.lib.ui.view;

import android.view.View;

import com.valmelia.booking.lib.R;

/**
 * Wires a booking editor's fixed controls to its listener: the toolbar's close, the drop-off
 * row and the "use my location" button.
 */
public class ViewBinder {

    public interface Listener {

        void onAddressRequested();

        void onPickupLocationRequested();

        void onClose();
    }

    public static View bind(View root, Listener listener) {
        ((EchoToolbar) root.findViewById(R.id.toolbar)).getToolbar().setNavigationOnClickListener(v -> listener.onClose());
        root.findViewById(R.id.action_add_destination).setOnClickListener(v -> listener.onAddressRequested());
        root.findViewById(R.id.action_current_location).setOnClickListener(v -> listener.onPickupLocationRequested());
        return root;
    }
}
