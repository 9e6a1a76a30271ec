/*
 * Moves a marker in a straight line between two points. It reposts itself on the handler about
 * every 16 ms until the time is up, and the marker calls run on that handler's thread.
 */
package com.valmelia.booking.lib.utils.map;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves a marker to a new point in steps over the given time.
 */
public class MarkerAnimator {

    private static final int FRAME_MS = 16;

    public static void animate(Handler handler, Marker marker, LatLng to, int durationMs) {
        LatLng from = marker.getPosition();
        long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The fraction of time passed, capped at 1: 100 ms into 400 ms gives 0.25, a
                // quarter of the way. Math.max keeps a zero duration from dividing by zero.
                float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) Math.max(1, durationMs));
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * t,
                        from.longitude + (to.longitude - from.longitude) * t));
                // On the last run t is 1, which places the marker exactly on the target and stops
                // the reposting.
                if (t < 1f) {
                    handler.postDelayed(this, FRAME_MS);
                }
            }
        });
    }
}
