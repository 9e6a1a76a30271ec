/*
 * A presenter for an extra's count picker. loadExtra keeps the extra and sends the view its range.
 * selectCount writes the chosen count into that same extra object and hands it back.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.BookingExtra;

/**
 * Offers an extra's counts from none to its most, starting at its count, and hands the extra
 * back with the count chosen.
 */
@InjectViewState
public class ExtraCountPresenter extends MvpPresenter<ExtraCountView> {

    private BookingExtra extra;

    public void loadExtra(BookingExtra extra) {
        this.extra = extra;
        getViewState().setCounts(0, extra.getCount(), extra.getMaxCount());
    }

    /**
     * Needs loadExtra to have run first, since it writes into the stored extra; the count is not
     * checked against the range here.
     */
    public void selectCount(int count) {
        extra.setCount(count);
        getViewState().onExtraSelected(extra);
    }
}
