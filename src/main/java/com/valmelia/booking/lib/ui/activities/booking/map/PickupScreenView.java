/*
 * Declares the pickup screen's view contract for the Moxy MVP library. By default, commands use
 * AddToEndSingleStrategy: the view state keeps the latest call of each method and replays it when
 * a view attaches. Methods marked OneExecutionStateStrategy run once and are then dropped. These
 * are camera moves, pickup time, screen navigation and errors.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;

import app.booking.lib.core.mvp.BaseView;

import java.util.List;

@StateStrategyType(AddToEndSingleStrategy.class)
public interface PickupScreenView extends BaseView {

    /**
     * One-shot, so a reattached view does not jump back to the current location.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    void moveToCurrentLocation(boolean move);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void setPickupTime(int holdOff, long pickupTime);

    /**
     * The service list, address, vehicles and pickup-later visibility keep only their latest
     * value, so a recreated view shows the current state.
     */
    void showBookingServices(List<BookingService> services);

    void setAddressText(String address);

    void showVehicles(List<VehicleInfo> vehicles);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openAddressPick(Booking booking, boolean editMode);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void openBookingDetails(Booking booking, ResponseTimeRange timeRange);

    @StateStrategyType(OneExecutionStateStrategy.class)
    void movePickerToLocation(Double latitude, Double longitude);

    void setPickupLaterVisible(boolean pickupLaterVisible);

    @Override
    void hideProgress();

    @Override
    void showProgress();

    /**
     * One-shot, so an error is shown once and not again after reattaching.
     */
    @StateStrategyType(OneExecutionStateStrategy.class)
    @Override
    void showError(BookingException exception);
}
