// Stand-in for RxBinding 1's RxViewPager (its artifact is built on the old support ViewPager, not
// androidx): the selected page, first the current one, then each new selection.
package com.jakewharton.rxbinding.support.v4.view;

import androidx.viewpager.widget.ViewPager;

import rx.Observable;
import rx.android.MainThreadSubscription;

public final class RxViewPager {

    public static Observable<Integer> pageSelections(ViewPager view) {
        // No main-thread check here; RxBinding's pageSelections throws IllegalStateException when
        // subscribed off the main thread.
        return Observable.create(subscriber -> {
            ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext(position);
                    }
                }
            };
            view.addOnPageChangeListener(listener);
            subscriber.add(new MainThreadSubscription() {
                @Override
                protected void onUnsubscribe() {
                    view.removeOnPageChangeListener(listener);
                }
            });
            subscriber.onNext(view.getCurrentItem());
        });
    }
}
