/*
 * A view that a presenter can switch into and out of a busy state.
 */
package com.valmelia.booking.lib.ui.activities;

/**
 * A screen that shows that it is busy.
 */
public interface ProgressView {

    void showProgress();

    void hideProgress();
}
