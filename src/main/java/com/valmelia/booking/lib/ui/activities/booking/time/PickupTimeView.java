/*
 * Commands the pickup-time presenter sends to its screen. By default each command's latest call is
 * kept and replayed when the view re-attaches, so fields, visibility and the picker range survive
 * recreation; navigation, dialogs, errors and the result sent back to the booking are one-off and
 * are not replayed after recreation.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;

import java.util.Calendar;
import java.util.Date;

import app.booking.lib.core.mvp.BaseView;

/**
 * What the pickup-time presenter shows; the screens it opens and the answer it returns happen
 * once.
 */
@StateStrategyType(AddToEndSingleStrategy.class)
public interface PickupTimeView extends BaseView {

    void setSelectEnabled(boolean enabled);

    void setExtraTimeText(String extraTimeText);

    void showAddress(String address, double latitude, double longitude);

    void showCurrentPickupTime(String pickupTime);

    void hideCurrentPickupTime();

    void setExtraTimeVisible(boolean visible);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void returnToBooking(BookingDate date, int holdOffTime, boolean linkEnabled, String flightNumber, BookingStop bookingStop, String departureAirport);

    void setLinkToLandingVisible(boolean visible);

    void setPickupNowVisible(boolean visible);

    void setLinkActivated(boolean activated);

    void showInformation(String informationMessage);

    void setFlightNumberAndDate(String flightNumberAndDate);

    void setTimePickerRange(Calendar selected, Calendar min, Calendar max);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openExtraTimePicker(int holdOffTimeMinutes);

    void showDepartureAirport(String airport);

    void setFlightStatusVisible(boolean visible);

    void setFlightStatus(String flightStatus);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openFlightDetails(BookingStop bookingStop, Date flightDate);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void showErrorDialog(BookingException error, boolean allowIgnore);

    void showFlightDetails();

    void showUnlinkedState();

    @Override
    void showProgress();

    @Override
    void hideProgress();

    /**
     * Errors show once and are not replayed on re-attach.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    @Override
    void showError(BookingException exception);
}
