/*
 * Declares everything the booking details screen must do when its presenter asks. Each time the
 * service sends the booking, the presenter goes through many of the setters and visibility
 * switches. In answer to the user's taps, it calls the open and dialog methods. Colour and icon
 * arguments are resource ids, and labels come already formatted, so an implementation only puts
 * them on screen and has no booking logic of its own.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingView;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;

import java.util.List;

/**
 * What the booking details screen shows of a booking it follows, and where it goes from there.
 */
public interface BookingDetailsCallbacks extends BookingDetailsView, RatingView {

    void setVehicleName(String vehicleName);
    void setCallUsVisible(boolean visible);
    void showMapPoint(MapPoint lastPoint);
    void setPickupLocation(String pickupLocation);
    void showCancelDialog(String title, String message);
    /**
     * The presenter passes a colour resource id here: the error colour for cancelled and no-driver
     * bookings, the accent colour otherwise.
     */
    void setBookingStatusColor(int color);
    void setPassportVisible(boolean visible);
    void setBookingStatus(String status);
    void setShareTrackingVisible(boolean visible);
    void setExtrasVisible(boolean visible);
    /**
     * The presenter passes 0 as timePassed, and only when the booking has just moved into
     * NO_DRIVERS.
     */
    void showNoDriversDialog(String title, String message, long timePassed);
    void setBookingNote(String note);
    void openBookingEditor(Booking booking);
    void clearRoute();
    void setPassengersHeader(String title);
    void setPassportNumber(String passport);
    void setTitle(String title);
    void setFareAmount(String fare);
    void showNoDriverPhoto();
    void setReferencesVisible(boolean visible);
    void setLoyaltyCardAmountSmall(String result);
    /** The receipt screen: the e-mail it is sent to, the booking, and whether it is a cash receipt (else an invoice). */
    void openReceipt(String email, Long bookingId, boolean cash);
    void setFinalPriceVisible(boolean visible);
    void setPassengersVisible(boolean visible);
    void setCancelVisible(boolean visible);
    /**
     * Called with each booking the service sends, before any of the screen's fields are set from
     * it.
     */
    void onBookingLoaded(Booking booking);
    void openBookingRepeat(Booking booking);
    void callNumber(String number);
    void showRoute(List<LatLng> alreadyVisited, List<LatLng> fullRoute);
    void setReferences(List<Reference> references);
    void openPickupTime(PickupTimeArguments args);
    void setPaymentMethod(String method);
    void setCallUsText(String text);
    void setCardProviderIcon(int drawable);
    void setFlightExtraStatus(String status);
    /**
     * Receives either the driver's minutes to the pickup or, when the service gave none, the same
     * text as the status.
     */
    void setCardInformation(String information);
    void setServiceInfo(String name, String description);
    void setFlightExtraDeparture(String departure);
    void setServiceContainerVisible(boolean visible);
    void setBookingStatusBackground(int drawable);
    void openBookingDetailsForResult(Booking booking);
    void setDriverName(String driverName);
    void setBookingStatusVisible(boolean visible);
    void openMainScreen();
    void setPaymentMethodIcon(int drawable);
    void setFlightTime(String flightTime);
    /**
     * This switch and setCancelShown each take only a flag, with no booking state behind them.
     */
    void setTextOrLabelVisible(boolean visible);
    void setPickupTimeVisible(boolean visible);
    void setDriverSearchVisible(boolean visible);
    void setPriceWithoutDiscount(String priceWithoutDiscount);
    void setFlightExtraTime(String flightTime);
    void setHomeButtonEnabled(boolean enabled);
    void setCardInformationVisible(boolean visible);
    void setPromo(Voucher voucher);
    void setPriceLabel(String text);
    void showErrorDialog(BookingException exception, String title);
    /**
     * Shows whether the booking is already marked ready; setReadyEnabled separately controls
     * whether the button can be tapped.
     */
    void setReadyIndicator(boolean ready);
    /**
     * The bytes are an encoded image of the kind BitmapFactory decodes, as DriverPhotoDialog does
     * with its copy.
     */
    void setDriverPhoto(byte[] photo);
    void showPaymentMethodError();
    /**
     * The presenter passes the minutes to the pickup as the title and leaves bearing and offset
     * null.
     */
    void showPickupPin(String title, MapPoint point, Double bearing, Double offset);
    /** The options while a driver is on the way: the pickup time and cancelling where they may be. */
    void showOptions(boolean timeAvailable, boolean cancelAvailable);
    void setPriceWithoutDiscountVisible(boolean visible);
    void setCancelledStatusVisible(boolean visible);
    void showSureCancelDialog(String message);
    void setCancelledStatus(String cancelledJourney);
    void setShareTrackingDividerVisible(boolean visible);
    void setDriverNameVisible(boolean visible);
    /**
     * The presenter passes the same formatted price it gives to setFareAmount.
     */
    void setFinalPrice(String price);
    void setCallUsDividerVisible(boolean visible);
    void setPassportHint();
    void setRegistrationNumber(String registrationNumber);
    void setFlightInformation(String flightInformation);
    void openFullScreenText(String fullPickup);
    void setPassengerCount(int passengerCount);
    void setLoyaltyCardAmount(String loyaltyCardAmount);
    void setFlightExtraStatusVisible(boolean visible);
    void hideRoute();
    void setCardProviderIconVisible(boolean visible);
    void setAddNoteVisible(boolean visible);
    /**
     * Called once, on the main thread, after the ready bar first becomes visible, so the screen
     * can make room for the bar's height.
     */
    void updateBottomPadding();
    void setBookerVisible(boolean visible);
    /**
     * The presenter passes fitInBounds as true, after clearRoute, each time it redraws the map.
     */
    void showRouteAndFit(List<LatLng> mapPoints, boolean fitInBounds);
    void setContentEnabled(boolean enabled);
    void setCancelShown(boolean visible);
    /**
     * The first flag allows editing the pickup time before a driver takes the booking; the second
     * allows a receipt once it is completed; the presenter always passes false for the third.
     */
    void showFullBookingOptions(boolean pickupTimeEditable, boolean receiptButtonEnabled, boolean removeNoteEnabled);
    void finishScreen();
    void clearPaymentMethodError();
    void setExtrasText(String setExtrasText);
    /**
     * The screen reports back through the presenter's onUrlOpened whether anything could open the
     * link.
     */
    void openUrl(String url);
    void setReadyEnabled(boolean enabled);
    void setProgressVisible(boolean visible);
    void setPriceLabelVisible(boolean visible);
    void openBookingCopy(Booking booking);
    void setPromoVisible(boolean visible);
    void setReadyContainerVisible(boolean visible);
    void setLoyaltyCardVisible(boolean visible);
    void updateProgress(int percentage, int durationSeconds);
}
