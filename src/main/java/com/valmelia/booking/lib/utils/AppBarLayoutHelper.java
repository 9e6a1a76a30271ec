/*
 * Turns AppBarLayout offset callbacks into expanded or collapsed events; each added listener gets
 * its own offset listener and last state, so it hears only changes.
 */
package com.valmelia.booking.lib.utils;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Tells listeners whether an app bar is expanded or collapsed, each time that changes.
 */
public class AppBarLayoutHelper {

    public interface StateListener {

        enum State {
            EXPANDED,
            COLLAPSED
        }

        void onStateChanged(State state);
    }

    private final AppBarLayout appBarLayout;

    private AppBarLayoutHelper(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
    }

    public static AppBarLayoutHelper from(AppBarLayout appBarLayout) {
        return new AppBarLayoutHelper(appBarLayout);
    }

    public void addStateListener(StateListener listener) {
        // An array because the lambda can only change an element, not a captured local; null makes
        // the first callback always report.
        StateListener.State[] last = {null};
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (bar, offset) -> {
            // The offset grows more negative as the bar scrolls up; collapsed means scrolled by
            // the full range, e.g. range 200 at offset -200, and a range of 0 is always expanded.
            StateListener.State state = bar.getTotalScrollRange() > 0 && -offset >= bar.getTotalScrollRange()
                    ? StateListener.State.COLLAPSED : StateListener.State.EXPANDED;
            if (state != last[0]) {
                last[0] = state;
                listener.onStateChanged(state);
            }
        });
    }
}
