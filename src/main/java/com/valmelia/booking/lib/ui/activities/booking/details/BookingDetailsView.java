/*
 * Declares what a booking's screen can be told to show: which rows are visible (stops, notes,
 * flight, passengers, fare, payment), plus the pickup time, the booker, the stops and errors.
 * BookingConfirmView extends it, and ConfirmBookingPresenter makes these calls each time it
 * redraws.
 */
package com.valmelia.booking.lib.ui.activities.booking.details;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingStop;

import java.util.List;

/**
 * What a booking's screen shows of it, whether it is being confirmed or followed.
 */
public interface BookingDetailsView {

    void setAddExtrasTextVisible(boolean isVisible);
    void setAddStopVisible(boolean isVisible);
    void setAddStopOrNotesVisible(boolean isVisible);
    void setAddNoteText(String text);
    void setFlightInformationVisible(boolean isVisible);
    void setPassengerContainerVisible(boolean isVisible);
    void setFareAndLoyaltyVisible(boolean isVisible);
    void setMoreVehiclesNoteVisible(boolean isVisible);
    /**
     * hasHoldOff is true when the booking's hold-off time is above zero, as
     * ConfirmBookingPresenter passes it.
     */
    void setPickupTime(String text, boolean hasHoldOff);
    void setDividersVisible(boolean isVisible);
    void setPromoAddMode(boolean isAddMode);
    void setPaymentDetailsVisible(boolean isVisible);
    void setFlightExtraTimeVisible(boolean isVisible);
    void setBookerDetails(String name, String phone, String mail);
    void setStops(List<BookingStop> bookingStops, boolean isEnabled);
    void setPickupLocationVisible(boolean isVisible);
    void setConfirmationNote(CharSequence text);
    void setConfirmationNoteVisible(boolean isVisible);
    void showError(BookingException exception);
}
