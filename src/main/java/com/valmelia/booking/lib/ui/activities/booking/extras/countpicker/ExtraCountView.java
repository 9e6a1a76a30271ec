/*
 * The calls the count presenter makes on its picker: first the range to offer with the starting
 * count, then the extra once a count is chosen.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import com.arellomobile.mvp.MvpView;
import com.valmelia.booking.lib.model.BookingExtra;

/**
 * The count picker of one extra: the counts it offers (least, current, most) and the choice.
 */
public interface ExtraCountView extends MvpView {

    void setCounts(int min, int current, int max);

    void onExtraSelected(BookingExtra extra);
}
