package com.valmelia.booking.lib.ui.activities;

public interface ProgressView {

    void showProgress();

    void hideProgress();
}
