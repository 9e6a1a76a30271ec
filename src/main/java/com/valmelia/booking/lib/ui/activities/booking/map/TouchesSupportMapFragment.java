/*
 * Puts the map's own view inside a FrameLayout and returns that wrapper, so setOnTouchListener on
 * the fragment's view reaches the wrapper's override. The wrapper's dispatchTouchEvent runs the
 * stored listener before it passes the event down to the map.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view hands each touch to its touch listener before the map gets it.
 */
public class TouchesSupportMapFragment extends SupportMapFragment {

    public static TouchesSupportMapFragment newInstance() {
        return new TouchesSupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TouchWrapper wrapper = new TouchWrapper(inflater.getContext());
        wrapper.addView(super.onCreateView(inflater, wrapper, savedInstanceState));
        return wrapper;
    }

    private static class TouchWrapper extends FrameLayout {

        private OnTouchListener listener;

        TouchWrapper(Context context) {
            super(context);
        }

        /**
         * Stores the listener instead of registering it the usual way. It then runs from
         * dispatchTouchEvent ahead of the children and sees every event, even those the map would
         * take.
         */
        @Override
        public void setOnTouchListener(OnTouchListener listener) {
            this.listener = listener;
        }

        /** A touch the listener consumes does not reach the map. */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // && binds tighter than ||, so the map gets the event when there is no listener or the
            // listener returns false.
            return listener != null && listener.onTouch(this, event) || super.dispatchTouchEvent(event);
        }
    }
}
