/*
 * Lists the calls ConfirmBookingPresenter makes on the confirm screen, on top of the detail
 * setters, host callbacks and progress display it inherits. The calls fall into three groups. Row
 * setters are used on each redraw. Open methods start a sub-editor. Dialog methods show errors,
 * the close prompt and 3-D Secure.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import android.text.Spannable;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.services.MoneyBackService;
import com.valmelia.booking.lib.ui.activities.ProgressView;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;

import java.util.Date;
import java.util.List;
import java.util.Set;

import app.booking.lib.payment.JudoSettings;

/**
 * What ConfirmBookingPresenter tells the screen that confirms a new or edited booking.
 */
public interface BookingConfirmView extends BookingDetailsView, BookingConfirmListener, ProgressView {

    void showMessage(String message);

    void hideMethodOfPaymentError();
    /**
     * The presenter enables it only when the booking has a service and at least two stops.
     */
    void setActionConfirmEnabled(boolean isEnabled);
    void setActionConfirmText(CharSequence text);
    void setBookerContainerVisible(boolean isVisible);
    void setBookingNotesContainerVisible(boolean isVisible);
    void setBookingNotesLayoutVisible(boolean isVisible);
    void setFlightInformationText(String text);
    void setNoFlightPickupTimeClickable(boolean isClickable);
    void setMoreVehiclesNoteLink(int start, int end);
    void setPassengersContainerVisible(boolean isVisible);
    void setPassportContainerVisible(boolean isVisible);
    void setLoyaltyCardFilledVisible(boolean isVisible);
    void setPayByLoyaltyCardVisible(boolean isVisible);
    void setMoreVehiclesNoteText(String text);
    void setCreditCardProviderVisible(boolean isVisible);
    void setPassengersAndExtrasHeader(String text);
    void setPassengersCountText(int passengersCount);
    void setLoyaltyCardAmountText(String text);
    void setLoyaltyCardAmountSmallText(String text);
    void setFareAmountText(String text);
    void setPassportText(String text);
    void setBookingExtrasContainerVisible(boolean isVisible);
    void setBookingExtrasText(Spannable bookingExtras);
    void setPromoViewVisible(boolean isVisible);
    void setLandingLinkText(boolean isVisible, String text);
    void setMethodOfPaymentEnabled(boolean isEnabled);
    void setServiceEnabled(boolean isEnabled);
    void setMethodOfPaymentText(String text);
    void setCreditCardProviderImage(int resId);
    void setMethodOfPaymentIcon(int resId);
    void setMethodOfPaymentTextColor(boolean isError);
    void setBookingServiceContainerVisible(boolean isVisible);
    /**
     * Both are null when no service is chosen.
     */
    void setBookingServiceText(String serviceName, String serviceDescription);
    void setFlightTimeText(String text);
    void setFlightExtraDepartureText(String text);
    void setFlightExtraStatusText(String text);
    void setFlightExtraTimeText(String text);
    void setExtraAlertVisible(boolean isVisible);
    void setReferencesContainerVisible(boolean isVisible);
    void setSelectedStops(Set<BookingStop> selectedStops);
    void clearStops();
    void setSelectedReferences(Set<Reference> selectedReferences);
    /**
     * ConfirmBookingPresenter passes true for isEnabled.
     */
    void setReferences(List<Reference> references, boolean isEnabled);
    void setPickupLocationText(String pickupLocation);
    void resetFields();
    void setFieldsError();
    void setFieldsEnabled(boolean isEnabled);
    void showExceptionMessage(BookingException exception);
    View getDragHandleView();
    void setNote(String notes);
    void clearAddresses();
    void setToolbarTitle(String title);
    void showProgressDialog();
    void dismissProgressDialog();
    /**
     * Both the close action and the back press come here with the current booking.
     */
    void showCloseEditorDialog(Booking booking);
    void setLoadingVisible(boolean isVisible);
    void showMessageDialog(String message);
    void openNotes(String notes);
    void openReference(Reference reference);
    void openBookingExtras(Booking booking);
    /**
     * isAddMode is true when the booking has no voucher yet.
     */
    void openPromo(Booking booking, boolean isAddMode);
    void openAddCreditCard();
    void openBookerEditor(Passenger passenger);
    void openTransferFlightDetails(String flightNumber, Date date);
    void openPickupLocationText(String pickupLocationText);
    void openMethodOfPaymentSelector(MethodOfPayment selectedMethodOfPayment);
    /**
     * The presenter passes the booking's passenger count as adults and 0 child seats.
     */
    void openPassengersEditor(int adultSeatsNeeded, int childSeatsNeeded);
    void openAddressForResult(Booking booking, BookingStop stop, int addressType);
    /**
     * addressType is 1 for the pickup, 2 for the last stop and 3 otherwise. isEditCase is true
     * with the stop being changed, and false with a null stop when a new one is added.
     */
    void openAddressSelection(Booking booking, BookingStop stop, int addressType, boolean isEditCase);
    /**
     * responseTimeout is the current response range's maximum, or 0 when no range is known;
     * isFlightScanned carries the booking's linked flag.
     */
    void openPickupTime(BookingDate date, BookingStop stop, int holdOff, long responseTimeout, boolean isFlightScanned, String flightNumber);
    /**
     * The presenter makes the pay-by-loyalty row visible only after loyaltyCard has loaded;
     * totalPrice is the last fare answer.
     */
    void openPayByLoyaltyCard(LoyaltyCard loyaltyCard, double loyaltyCardAmount, double totalPrice);
    void showRegisterCardError();
    void showServicesDialog(Booking booking, List<BookingService> bookingServices);
    void showErrorMessage(String message);
    MoneyBackService getMoneyBackService();
    Long getBookingRemoteId();
    JudoSettings getJudoSettings();
    /**
     * The presenter calls this on the main thread, from a posted 3-D Secure callback.
     */
    void show3dsDialog(DialogFragment dialog);
    void showLinkState();
    void showPassportError();
    /**
     * Shown when payment is required and no default card exists; onMethodOfPaymentSelected hides
     * it again.
     */
    void showMethodOfPaymentError();
    /**
     * stops holds only the points between the first and the last; endPoints holds all of them,
     * pickup first.
     */
    void showRouteWithStops(List<LatLng> stops, List<LatLng> endPoints);
    /**
     * Used when the booking has two points or fewer.
     */
    void showRoute(List<LatLng> endPoints);
    void showPromo(Voucher voucher);
}
