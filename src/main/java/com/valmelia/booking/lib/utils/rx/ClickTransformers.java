package com.valmelia.booking.lib.utils.rx;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * What clicks pass on: one in each short window, and none from a disabled view.
 */
public class ClickTransformers {

    private static final long WINDOW_MS = 500;

    public static Observable.Transformer<Void, Void> throttleClicks() {
        return clicks -> clicks.throttleFirst(WINDOW_MS, TimeUnit.MILLISECONDS);
    }

    /** The same window, for a stream of any kind of item (rows, ids). */
    public static <T> Observable.Transformer<T, T> debounceClicks() {
        return clicks -> clicks.throttleFirst(WINDOW_MS, TimeUnit.MILLISECONDS);
    }

    public static <T> Observable.Transformer<T, T> forClicks() {
        return debounceClicks();
    }

    public static Observable.Transformer<Void, Void> forView(View view) {
        return clicks -> clicks.filter(aVoid -> view.isEnabled());
    }

    public static Observable.Transformer<Void, Void> singleClick() {
        return throttleClicks();
    }

    public static Observable.Transformer<Void, Void> defaultTransformer() {
        return throttleClicks();
    }
}
