/*
 * Stream transformers for UI events. throttleClicks passes the first click of each 300 ms window,
 * forTextInput drops repeated texts, and forView drops clicks while the view is disabled.
 */
package com.valmelia.booking.lib.utils.rx;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Lets the first click through and drops the repeats that follow it within a short time; none
 * passes from a disabled view.
 */
public class ClickTransformers {

    private static final long WINDOW_MS = 300;

    public static <T> Observable.Transformer<T, T> throttleClicks() {
        // Clicks at 0, 100 and 350 ms let 0 and 350 through, because 100 falls inside the first
        // window.
        return clicks -> clicks.throttleFirst(WINDOW_MS, TimeUnit.MILLISECONDS);
    }

    /** Typed text passes on only when it changed. */
    public static Observable.Transformer<String, String> forTextInput() {
        return texts -> texts.distinctUntilChanged();
    }

    public static Observable.Transformer<Void, Void> forView(View view) {
        // Checked at each click, so enabling the view later lets clicks pass again.
        return clicks -> clicks.filter(aVoid -> view.isEnabled());
    }
}
