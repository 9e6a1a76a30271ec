/*
 * Holds the booking being edited and redraws the whole confirm screen from it after each change.
 * setMapHelper, setDataHelper, init and attachView must all run before start, since show reads
 * every one of them. The sub-editors report back through the on...Selected, on...Edited and
 * on...Result methods, which change the booking and usually call show. show pushes each state onto
 * the booking stream, redraws stops, route, time, service and payment, and fetches the fare.
 * onConfirmClicked pre-authorises that fare before place sends the booking to the server.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.JudoException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.ServiceSelection;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.AirportTripType;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.MoneyBackService;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingMapHelper;
import app.booking.shared.config.Configuration;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;
import com.valmelia.booking.lib.utils.rx.RxErrors;
import com.valmelia.booking.payment.exceptions.PaymentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.booking.core.payment.PaymentGateway;
import app.booking.core.payment.model.PaymentParams;
import app.booking.lib.payment.JudoSettings;
import app.judo.model.PaymentResult;
import kotlin.Unit;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Edits a booking before it is placed: its stops (pickup first, drop-off last), time or flight,
 * service, method of payment and the details the sub-editors return; shows its route and fare;
 * and places it with the booking service. Address types: 1 pickup, 2 drop-off, 3 another stop.
 */
public class ConfirmBookingPresenter {

    private final PaymentGateway paymentGateway;
    /**
     * Gateway callbacks are reposted here before they touch the view.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private BookingConfirmView view;
    private BookingMapHelper mapHelper;
    private BookingDataHelper dataHelper;
    private CreditCardPolicy creditCardPolicy;
    private WsClient wsClient;
    private SyncProcessor.SyncNotificator syncNotificator;
    private LoginManager loginManager;
    private Configuration configuration;
    private MoneyBackService moneyBackService;
    private CreditCardManager creditCardManager;
    private BookingPropertiesProvider bookingPropertiesProvider;
    /**
     * Replays the latest booking to new subscribers; show emits on each redraw.
     */
    private final BehaviorSubject<Booking> bookings = BehaviorSubject.create();
    /**
     * The promo callbacks replace the whole object, and later edits apply to the replacement.
     */
    private Booking booking;
    /**
     * Null when started without one; getTimeText and onNoFlightPickupTimeClicked both handle null.
     */
    private ResponseTimeRange responseTimeRange;
    /**
     * Holds the index of the stop last opened by onStopClicked. onAddressSelected writes the
     * picked place there, so it must follow that call. It starts at 0, the pickup.
     */
    private int editedStop;
    /**
     * Null until the loyalty card request succeeds.
     */
    private LoyaltyCard loyaltyCard;

    @Inject
    public ConfirmBookingPresenter(PaymentGateway paymentGateway) {
        this.paymentGateway = paymentGateway;
    }

    public void setMapHelper(BookingMapHelper mapHelper) {
        this.mapHelper = mapHelper;
    }

    public void setDataHelper(BookingDataHelper dataHelper) {
        this.dataHelper = dataHelper;
    }

    public void init(CreditCardPolicy creditCardPolicy, BookingDatabaseHelper databaseHelper, WsClient wsClient,
                     CreditCardManager creditCardManager, SyncProcessor.SyncNotificator syncNotificator,
                     BookingPropertiesProvider bookingPropertiesProvider, LoginManager loginManager,
                     JudoSettings judoSettings, Configuration configuration, MoneyBackService moneyBackService) {
        this.creditCardPolicy = creditCardPolicy;
        this.wsClient = wsClient;
        this.syncNotificator = syncNotificator;
        this.loginManager = loginManager;
        this.configuration = configuration;
        this.moneyBackService = moneyBackService;
        this.creditCardManager = creditCardManager;
        this.bookingPropertiesProvider = bookingPropertiesProvider;
    }

    public void attachView(BookingConfirmView view) {
        // attachView must come before start, because every handler after that writes to this view.
        this.view = view;
    }

    /** Each state of the booking as it is edited. */
    public Observable<Booking> getBookingObservable() {
        return bookings;
    }

    public void start(Booking booking, ResponseTimeRange responseTimeRange) {
        this.booking = booking;
        this.responseTimeRange = responseTimeRange;
        // A booking without a remote id is new; one with an id such as 42 gets a title carrying
        // that number.
        view.setToolbarTitle(booking.getRemoteId() == null ? configuration.getString(R.string.new_booking)
                : configuration.getString(R.string.booking_number, String.valueOf(booking.getRemoteId())));
        view.setActionConfirmText(configuration.getString(R.string.action_book));
        view.setNoFlightPickupTimeClickable(true);
        view.setPassengersCountText(booking.getPassengers());
        view.setNote(booking.getNotes());
        view.setAddNoteText(configuration.getString(R.string.add_notes));
        view.setBookingNotesLayoutVisible(false);
        view.setPassengersAndExtrasHeader(configuration.getString(R.string.passengers_and_extras));
        showExtras();
        showBooker();
        view.setPassportContainerVisible(false);
        view.setConfirmationNoteVisible(false);
        if (booking.getVoucher() == null) {
            view.setPromoAddMode(true);
        } else {
            view.showPromo(booking.getVoucher());
        }
        // Hidden here; the loyalty card request shows it once a card arrives.
        view.setPayByLoyaltyCardVisible(false);
        // show needs booking and responseTimeRange, both set above, and emits the first state.
        show();
        loadAccountDetails();
    }

    /** The user's loyalty card, if any, and the references the account's bookings carry. */
    private void loadAccountDetails() {
        // The two requests are independent. A failure of either only goes to RxErrors and leaves
        // its row as start set it.
        wsClient.getLoyaltyCard()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(card -> {
                    loyaltyCard = card;
                    view.setPayByLoyaltyCardVisible(true);
                }, error -> RxErrors.handle());
        wsClient.findReferenceTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(types -> {
                    // Only an empty list is filled, with one blank Reference per type, so
                    // references the booking already carries are kept.
                    if (booking.getReferences().isEmpty()) {
                        for (ReferenceType type : types) {
                            booking.getReferences().add(new Reference(type));
                        }
                    }
                    showReferences();
                }, error -> RxErrors.handle());
    }

    public void setOpenMethodOfPayment(boolean open) {
        if (open) {
            onMethodOfPaymentClicked();
        }
    }

    private void show() {
        BookingStop pickup = booking.getPickupStop();
        // The stops are always passed as enabled on this screen.
        view.setStops(booking.getStops(), true);
        view.clearAddresses();
        List<LatLng> points = mapHelper.getRoutePoints(booking);
        // With stops P, A, B, D, the waypoints are A and B (subList 1 to 3) and all four points go
        // as end points; two points or fewer draw a plain route.
        if (points.size() > 2) {
            view.showRouteWithStops(points.subList(1, points.size() - 1), points);
        } else {
            view.showRoute(points);
        }
        view.setPickupLocationText(pickup.getAddress());
        // Refreshed on every redraw, so a tap on the map opens the current pickup text.
        mapHelper.setPickupLocation(pickup.getAddress(), view::openPickupLocationText);
        view.setFlightInformationVisible(pickup.isAirport());
        view.setFlightInformationText(booking.getFlightNumber() == null ? configuration.getString(R.string.add_flight) : booking.getFlightNumber());
        view.setPickupTime(getTimeText(booking, responseTimeRange, configuration), booking.getHoldOffTime() > 0);
        BookingService service = booking.getServiceRecord();
        view.setBookingServiceText(service == null ? null : service.getFilteredServiceName(), service == null ? null : service.getDescription());
        view.setMethodOfPaymentText(booking.getMethodOfPayment().getName());
        // The booking needs a service and a drop-off: with only the pickup, or with no service,
        // confirm stays disabled.
        view.setActionConfirmEnabled(service != null && booking.getStops().size() > 1);
        // Emitted before the fare arrives, so subscribers see the booking with its previous price.
        bookings.onNext(booking);
        // A new fare request starts on every redraw. The answer is stored on the booking, where
        // onConfirmClicked and the loyalty editor read it.
        dataHelper.getPrice(booking).subscribe(price -> {
            booking.setPrice(price);
            view.setFareAndLoyaltyVisible(true);
            view.setFareAmountText(new ResourceStrings().formatCurrency(price));
        }, error -> view.showExceptionMessage(new BookingException(error)));
    }

    /** The booking's pickup time as the booking screens show it: as soon as possible (in the range when known), or the date. */
    public static String getTimeText(Booking booking, ResponseTimeRange responseTimeRange, Configuration configuration) {
        BookingDate date = booking.getDate();
        if (!date.isAsap()) {
            return new ResourceStrings().formatTime(date.getDate(), true, false);
        }
        // When the booking is asap, a null range gives the plain asap text; otherwise the range's
        // toString fills the asap_in string.
        return responseTimeRange == null ? configuration.getString(R.string.asap)
                : configuration.getString(R.string.asap_in, responseTimeRange.toString());
    }

    // Stops and addresses

    public void onStopClicked(int position) {
        editedStop = position;
        // The type follows the position. With three stops, 0 is 1 (pickup), 1 is 3 and 2 is 2
        // (drop-off); a single stop at 0 counts as pickup.
        int type = position == 0 ? 1 : position == booking.getStops().size() - 1 ? 2 : 3;
        view.openAddressSelection(booking, booking.getStops().get(position), type, true);
    }

    public void onAddressSelected(Place place) {
        // The picked place is merged into the stop at editedStop, which onStopClicked set.
        booking.getStops().get(editedStop).merge(place);
        show();
    }

    public void onAddStopClicked() {
        view.openAddressSelection(booking, null, 3, false);
    }

    /** A new stop goes before the drop-off, or becomes the drop-off when there is none. */
    public void onStopAddressSelected(Place place, BookingStop stop) {
        List<BookingStop> stops = booking.getStops();
        // With P, A, D (size 3), the new stop goes at index 2, giving P, A, new, D; with only P,
        // it goes at index 1 and becomes the drop-off.
        stops.add(stops.size() > 1 ? stops.size() - 1 : stops.size(), new BookingStop(place));
        show();
    }

    public void onAddressRequested() {
        view.openAddressForResult(booking, null, 2);
    }

    /** The drop-off picked from the address row. */
    public void onAddressResult(Place place) {
        List<BookingStop> stops = booking.getStops();
        // With two or more stops, the last one is updated; with only the pickup, the place is
        // appended as the drop-off.
        if (stops.size() > 1) {
            stops.get(stops.size() - 1).merge(place);
        } else {
            stops.add(new BookingStop(place));
        }
        show();
    }

    /** The pickup cannot be removed. */
    public void onStopRemoveClicked(int position) {
        // Positions outside 1 to size-1 are ignored, so index 0 and stale positions change
        // nothing.
        if (position > 0 && position < booking.getStops().size()) {
            booking.getStops().remove(position);
            // The redraw also refetches the fare for the shorter route.
            show();
        }
    }

    public void onStopMoved(int from, int to) {
        // Only the booking's list changes while dragging; the route, fare and stop rows are
        // redrawn once, in onStopDragFinished.
        Collections.swap(booking.getStops(), from, to);
    }

    public void onStopDragFinished() {
        show();
    }

    /** The pickup moves to where the device is, named by the service when it knows the place. */
    public void onPickupLocationRequested(Location location) {
        // Without a fix, the user gets an error message and nothing is requested.
        if (location == null) {
            view.showErrorMessage(configuration.getString(R.string.error_no_location));
            return;
        }
        wsClient.findAddressByPointAsObservable(location.getLatitude(), location.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(address -> {
                    // When the service gives no name, the coordinates become the text, five
                    // decimals each: 12.3456789, 45.6 gives "12.34568, 45.60000". Locale.UK keeps
                    // the decimal separator a dot.
                    if (address.getAddress() == null) {
                        address.setAddress(String.format(Locale.UK, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
                    }
                    // The device's coordinates replace whatever point the service returned.
                    address.setLatitude(location.getLatitude());
                    address.setLongitude(location.getLongitude());
                    booking.getPickupStop().merge(new Place(address));
                    show();
                }, error -> view.showError(new BookingException(error)));
    }

    // Time and flight

    public void onNoFlightPickupTimeClicked() {
        // responseTimeout is the range's maximum, or 0 when no service range is known.
        view.openPickupTime(booking.getDate(), booking.getPickupStop(), booking.getHoldOffTime(),
                responseTimeRange == null ? 0 : responseTimeRange.getMax(), booking.isLinked(), booking.getFlightNumber());
    }

    public void onLinkToLandingClicked() {
        onNoFlightPickupTimeClicked();
    }

    public void onPickupTimeSelected(BookingDate date, int holdOff, boolean linked, String flightNumber, String departureAirport, BookingStop stop) {
        booking.setTime(date, holdOff, linked, flightNumber);
        show();
    }

    public void onFlightInformationClicked() {
        view.openTransferFlightDetails(booking.getFlightNumber(), booking.getDate().getDate());
    }

    /** The pickup waits for the flight: the time is its arrival, linked to it. */
    public void onFlightDetailsSelected(Date date, String flightNumber, Address address, String counterpartAirport, AirportTripType type) {
        // The flight number goes on both the pickup stop and the booking, and the current hold-off
        // time is kept.
        booking.getPickupStop().setFlightNumber(flightNumber);
        booking.setTime(new BookingDate(date), booking.getHoldOffTime(), true, flightNumber);
        show();
    }

    // Service and payment

    public void onBookingServiceClicked() {
        BookingStop pickup = booking.getPickupStop();
        // Services are looked up at the pickup's coordinates; the dialog gets the booking and the
        // available services.
        wsClient.checkAvailabilityAsObservable(pickup.getLatitude(), pickup.getLongitude(), null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(availability -> view.showServicesDialog(booking, availability.services),
                        error -> view.showError(new BookingException(error)));
    }

    public void onMoreVehiclesClicked() {
        onBookingServiceClicked();
    }

    public void onServiceSelected(ServiceSelection selection) {
        booking.setServiceRecord(selection.getService());
        // The new range replaces the old one, so the asap text shows the chosen service's range; a
        // null range returns it to plain asap.
        responseTimeRange = selection.getResponseTimeRange();
        show();
    }

    public void onMethodOfPaymentClicked() {
        view.openMethodOfPaymentSelector(booking.getMethodOfPayment());
    }

    public void onMethodOfPaymentSelected(MethodOfPayment methodOfPayment) {
        booking.setMethodOfPayment(methodOfPayment);
        // Clears the error that onConfirmClicked shows when no card exists.
        view.hideMethodOfPaymentError();
        show();
    }

    // Placing the booking

    /**
     * A booking paid by card is first pre-authorised on the default card (with 3-D Secure when
     * the card asks for it); without a card the user is sent to add one.
     */
    public void onConfirmClicked() {
        // A booking the policy says needs no payment is placed at once, with no receipt.
        if (!creditCardPolicy.isPaymentRequired(booking)) {
            place(null);
            return;
        }
        CreditCard card = creditCardManager.getDefaultCreditCard();
        if (card == null) {
            view.showMethodOfPaymentError();
            view.openAddCreditCard();
            return;
        }
        view.showProgress();
        // The amount pre-authorised is the fare stored by the last price answer. Both the 3-D
        // Secure path and the direct path end in onPaid or onPaymentFailed.
        paymentGateway.executePreAuthPayment(new PaymentParams(booking.getPrice(), bookingPropertiesProvider.getPaymentConsumerReference(),
                        card.getCardToken(), booking.getPickupStop().getAddress()),
                required3ds -> {
                    // The 3-D Secure dialog is shown from the main thread, and its outcome goes
                    // through the same onPaid and onPaymentFailed as the direct result.
                    mainThread.post(() -> paymentGateway.handleRequired3ds(required3ds, dialog -> {
                        view.show3dsDialog(dialog);
                        return Unit.INSTANCE;
                    }, this::onPaid, this::onPaymentFailed));
                    return Unit.INSTANCE;
                }, this::onPaid, this::onPaymentFailed);
    }

    private Unit onPaid(PaymentResult payment) {
        // Posted to the main thread because place touches the view; the progress shown before
        // payment stays up.
        mainThread.post(() -> place(payment));
        return Unit.INSTANCE;
    }

    private Unit onPaymentFailed(PaymentException error) {
        mainThread.post(() -> {
            // Removes the progress that onConfirmClicked showed before the error appears.
            view.hideProgress();
            view.showError(new JudoException(error.getMessage()));
        });
        return Unit.INSTANCE;
    }

    /** A booking the service refuses after its payment gets the pre-authorisation voided. */
    private void place(PaymentResult payment) {
        // Without a payment, the receipt id is set to null.
        booking.setPaymentReceiptId(payment == null ? null : payment.getReceiptId());
        view.showProgress();
        wsClient.createBooking(booking)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(placed -> {
                    view.hideProgress();
                    // Tells sync listeners the bookings changed, then hands the booking the server
                    // returned to the host.
                    syncNotificator.notifyBookingsUpdated();
                    view.updateBooking(placed);
                }, error -> {
                    view.hideProgress();
                    // Only a paid booking needs voiding. The receipt id and amount come from the
                    // payment, and the card number comes from its card details when present. The
                    // void's answer does not change the screen.
                    if (payment != null) {
                        moneyBackService.preAuthVoid(payment.getCardDetails() == null ? null : payment.getCardDetails().getCardNumber(),
                                null, payment.getReceiptId(), payment.getAmount(), "booking not placed").subscribe(done -> {
                        }, voidError -> {
                        });
                    }
                    view.showError(new BookingException(error));
                });
    }

    public void onCloseRequested() {
        view.showCloseEditorDialog(booking);
    }

    public void onBackPressed() {
        view.showCloseEditorDialog(booking);
    }

    // The details the sub-editors return

    public void onPassengersClicked() {
        // Child seats are always 0 from here.
        view.openPassengersEditor(booking.getPassengers(), 0);
    }

    public void onPassengersSelected(int passengers) {
        booking.setPassengers(passengers);
        // Only the count text changes. show is not called, so the fare and route are not
        // refetched.
        view.setPassengersCountText(passengers);
    }

    public void onAddExtrasClicked() {
        view.openBookingExtras(booking);
    }

    public void onBookingExtrasSelected(ArrayList<BookingExtra> extras) {
        booking.setBookingExtras(extras);
        showExtras();
    }

    private void showExtras() {
        String extras = ResourceStrings.formatExtras(booking.getBookingExtras());
        // An empty formatted text, as when there are no extras, hides the row.
        view.setBookingExtrasContainerVisible(!extras.isEmpty());
        view.setBookingExtrasText(new SpannableString(extras));
    }

    public void onNotesClicked() {
        view.openNotes(booking.getNotes());
    }

    public void onNotesEntered(String notes) {
        booking.setNotes(notes);
        view.setNote(notes);
    }

    public void onBookerClicked() {
        view.openBookerEditor(booking.getBooker());
    }

    public void onBookerEdited(Passenger booker) {
        booking.setBooker(booker);
        showBooker();
    }

    /** A business books for others: its booker row shows who, or asks for them. */
    private void showBooker() {
        Passenger booker = booking.getBooker();
        // The row shows only for business logins, but its text is set either way.
        view.setBookerContainerVisible(loginManager.isLoggedInAs(Profile.BUSINESS));
        if (booker == null) {
            view.setBookerDetails(configuration.getString(R.string.add_booker), null, null);
        } else {
            view.setBookerDetails(booker.getName(), booker.getPhone(), booker.getEmail());
        }
    }

    public void onPromoClicked() {
        // Add mode when there is no voucher yet, edit mode otherwise.
        view.openPromo(booking, booking.getVoucher() == null);
    }

    public void onPromoApplied(Booking booking) {
        // The promo editor returns the booking to use from now on, and show then refetches the
        // fare with the voucher.
        this.booking = booking;
        view.showPromo(booking.getVoucher());
        show();
    }

    public void onPromoRemoved(Booking booking) {
        this.booking = booking;
        view.setPromoAddMode(true);
        show();
    }

    public void onReferenceClicked(Reference reference) {
        view.openReference(reference);
    }

    /** The edited reference takes the place of the booking's one of its type. */
    public void onReferenceEdited(Reference reference) {
        List<Reference> references = booking.getReferences();
        for (int i = 0; i < references.size(); i++) {
            // Every reference whose type id matches is replaced; a list built by
            // loadAccountDetails holds one per type.
            if (references.get(i).getReferenceTypeId() == reference.getReferenceTypeId()) {
                references.set(i, reference);
            }
        }
        showReferences();
    }

    /** Deleting a reference clears its value; its type stays. */
    public void onReferenceDeleted(Reference reference) {
        // This changes the given object in place. ReferenceListAdapter copies the list but not its
        // elements, so its rows hold the booking's own Reference objects. When the view hands back
        // a row's reference, the booking's entry is therefore cleared.
        reference.setValue(null);
        reference.setRemoteId(null);
        showReferences();
    }

    private void showReferences() {
        view.setReferences(booking.getReferences(), true);
        view.setReferencesContainerVisible(!booking.getReferences().isEmpty());
    }

    public void onPayByLoyaltyCardClicked() {
        // The pay-by-loyalty row is made visible only once loyaltyCard has loaded, and the price
        // passed is the last fare answer.
        view.openPayByLoyaltyCard(loyaltyCard, booking.getLoyaltyCardAmount(), booking.getPrice());
    }

    public void onLoyaltyCardAmountClicked() {
        onPayByLoyaltyCardClicked();
    }

    public void onLoyaltyCardAmountSelected(double amount) {
        booking.setLoyaltyCardAmount(amount);
        // The filled row shows for a positive amount; 0 hides it, but its text is still set.
        view.setLoyaltyCardFilledVisible(amount > 0);
        view.setLoyaltyCardAmountText(new ResourceStrings().formatCurrency(amount));
    }

    /** The message dialog only tells; neither answer changes the booking. */
    public void onMessageDialogConfirmed() {
    }

    public void onMessageDialogClosed() {
    }
}
