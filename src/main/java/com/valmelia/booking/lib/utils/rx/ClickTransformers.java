package com.valmelia.booking.lib.utils.rx;

import java.util.concurrent.TimeUnit;

import rx.Observable;

/**
 * Lets the first click through and drops the repeats of the next half second.
 */
public class ClickTransformers {

    public static <T> Observable.Transformer<T, T> throttleClicks() {
        return clicks -> clicks.throttleFirst(500, TimeUnit.MILLISECONDS);
    }
}
