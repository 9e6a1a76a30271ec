package com.valmelia.booking.lib.ui.activities.booking.map;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;

import app.booking.android.core.mvp.BaseView;

import java.util.List;

/**
 * Operations the pickup screen's presenter calls on its view.
 */
public interface PickupScreenView extends BaseView {

    void moveToCurrentLocation(boolean move);

    void setPickupTime(int timeMode, long millis);

    void showBookingServices(List<BookingService> services);

    void setAddressText(String pin);

    void showVehicles(List<VehicleInfo> vehicles);

    void openAddressPick(Booking booking, boolean editMode);

    void openBookingDetails(Booking booking, ResponseTimeRange timeRange);

    /**
     * The coordinates are boxed Doubles, so null is a possible argument and implementations must
     * check before unboxing.
     */
    void movePickerToLocation(Double latitude, Double longitude);

    void setPickupLaterVisible(boolean pickupLaterVisible);

    @Override
    void hideProgress();

    @Override
    void showProgress();

    @Override
    void showError(BookingException e);
}
