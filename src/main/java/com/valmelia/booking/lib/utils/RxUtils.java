/*
 * Stops an RxJava subscription. It accepts null and skips one that has already ended, so it can be
 * called repeatedly.
 */
package com.valmelia.booking.lib.utils;

import rx.Subscription;

public class RxUtils {

    /** Ends the subscription, if there is one still going. */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
