/*
 * Keeps one booking's details screen in step with the service. The wiring is set up first:
 * setMapHelper, setRatingHelper, init and attachView are called before loadBooking. After that,
 * every answer from the service that carries a booking (a load, a retry, marking ready, a time
 * change) goes through call and then into show. show stores that booking and redraws the whole
 * screen from it. The actions read the stored booking, so they need one load to have finished.
 * onResume and onPause bracket a background sync that runs every SYNC_SECONDS while the screen is
 * visible.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingMapHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.ConfirmBookingPresenter;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingHelper;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.booking.core.common.ServerSettings;
import app.booking.shared.config.Configuration;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Follows a placed booking: shows what the service says of it (status, driver, vehicle, time to
 * the pickup, route, fare) and acts on it (cancel, "I'm ready", share, call, a payment to put
 * right). The service's statuses: CONFIRMED (a driver is being looked for), NO_DRIVERS,
 * DRIVER_FOUND (on the way), ARRIVED, ON_BOARD, COMPLETED, CANCELLED.
 */
public class BookingDetailsPresenter {

    /**
     * Period of the background sync; the first sync runs only after one full period, not right
     * away.
     */
    private static final int SYNC_SECONDS = 10;

    private BookingDetailsCallbacks view;
    private BookingMapHelper mapHelper;
    private RatingHelper ratingHelper;
    private LoginManager loginManager;
    private WsClient wsClient;
    private SyncProcessor syncProcessor;
    private Configuration configuration;
    /**
     * The running sync, replaced on each onResume and unsubscribed on onPause.
     */
    private Subscription sync;
    /**
     * The service's id for the booking; onBookingEdited can switch it to another booking.
     */
    private long bookingId;
    /**
     * Null until the first answer arrives; is() then answers false for every status.
     */
    private Booking booking;
    /**
     * Makes the bottom padding update run once per presenter, even though the ready bar is shown
     * on many reloads.
     */
    private boolean paddedForReady;

    public void setMapHelper(BookingMapHelper mapHelper) {
        this.mapHelper = mapHelper;
    }

    public void setRatingHelper(RatingHelper ratingHelper) {
        this.ratingHelper = ratingHelper;
    }

    public void init(LoginManager loginManager, WsClient wsClient, BookingDatabaseHelper database, SyncProcessor syncProcessor,
                     BookingPropertiesProvider propertiesProvider, Configuration configuration, ServerSettings serverSettings) {
        this.loginManager = loginManager;
        this.wsClient = wsClient;
        this.syncProcessor = syncProcessor;
        this.configuration = configuration;
    }

    public void attachView(BookingDetailsCallbacks view) {
        this.view = view;
    }

    /**
     * Sets the labels that do not depend on the booking, then asks the service for it; the rest of
     * the screen fills in when show runs.
     */
    public void loadBooking(long bookingId) {
        this.bookingId = bookingId;
        view.setTitle(configuration.getString(R.string.booking_number, String.valueOf(bookingId)));
        view.setCallUsText(configuration.getString(R.string.button_call_us));
        view.setPassengersHeader(configuration.getString(R.string.passengers_and_extras));
        // A placed booking takes no new stop, note or extra here (its editor changes them), and
        // carries no passport, confirmation note or flight's extra time and status.
        view.setAddStopOrNotesVisible(false);
        view.setAddExtrasTextVisible(false);
        view.setPassportVisible(false);
        view.setConfirmationNoteVisible(false);
        view.setFlightExtraTimeVisible(false);
        view.setFlightExtraStatusVisible(false);
        call(wsClient.getBooking(bookingId));
    }

    public void onBookingsUpdated() {
        call(wsClient.getBooking(bookingId));
    }

    /**
     * Drawing also needs a booking; if none has arrived yet, show draws the map when it does.
     */
    public void onMapReady() {
        if (booking != null) {
            showMap();
        }
    }

    /** While the screen shows, the service is asked now and then whether the booking changed. */
    public void onResume() {
        // Ticks on an IO thread, and each tick's failure is turned into an empty result, so a
        // failed sync does not end the interval. The subscriber ignores what each sync reports.
        sync = Observable.interval(SYNC_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .flatMap(tick -> syncProcessor.syncBooking(bookingId).onErrorResumeNext(Observable.empty()))
                .subscribe(changed -> {
                });
    }

    public void onPause() {
        if (sync != null) {
            sync.unsubscribe();
        }
    }

    /**
     * Requests run on an IO thread, and results and errors come back on the main thread, where the
     * view may be touched. A failure is wrapped in a BookingException and shown, leaving the
     * previous booking on screen.
     */
    private void call(Observable<Booking> request) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> view.showError(new BookingException(error)));
    }

    /**
     * Matches the stored booking's status against any of the given statuses; always false before
     * the first load.
     */
    private boolean is(String... statuses) {
        return booking != null && Arrays.asList(statuses).contains(booking.getStatus());
    }

    private void show(Booking loaded) {
        // Has to read the old booking before it is replaced, so that the no-drivers dialog appears
        // only on the change into NO_DRIVERS. On a first load it is false, so a booking that is
        // already NO_DRIVERS shows the dialog once.
        boolean noDriversBefore = is("NO_DRIVERS");
        booking = loaded;
        syncProcessor.seen(booking);
        view.onBookingLoaded(booking);
        boolean cancelled = is("CANCELLED");
        boolean active = !cancelled && !is("COMPLETED");
        view.setBookingStatus(configuration.getString(statusText()));
        // Cancelled and no-driver bookings are the only ones drawn in the error colour.
        view.setBookingStatusColor(cancelled || is("NO_DRIVERS") ? R.color.error : R.color.colorAccent);
        view.setCancelledStatusVisible(cancelled);
        view.setCancelledStatus(configuration.getString(R.string.status_cancelled));
        view.setDriverSearchVisible(is("CONFIRMED"));

        // A driver counts as assigned when the booking carries a driver name. The card also shows
        // while a driver is still being searched for.
        boolean hasDriver = booking.getDriverName() != null;
        view.setCardInformationVisible(hasDriver || is("CONFIRMED"));
        view.setDriverNameVisible(hasDriver);
        view.setDriverName(booking.getDriverName());
        view.setVehicleName(booking.getVehicle());
        view.setRegistrationNumber(booking.getRegistration());
        if (booking.getDriverPhoto() != null) {
            view.setDriverPhoto(booking.getDriverPhoto());
        } else {
            view.showNoDriverPhoto();
        }
        // For example, when the service gives an ETA of 7, driver_eta is formatted with 7; with no
        // ETA, the card repeats the status text.
        view.setCardInformation(booking.getEta() == null ? configuration.getString(statusText()) : configuration.getString(R.string.driver_eta, booking.getEta()));

        BookingStop pickup = booking.getPickupStop();
        view.setPickupLocation(pickup.getAddress());
        mapHelper.setPickupLocation(pickup.getAddress(), view::openFullScreenText);
        view.setStops(booking.getStops(), false);
        view.setPassengerCount(booking.getPassengers());
        view.setBookingNote(booking.getNotes());
        String time = ConfirmBookingPresenter.getTimeText(booking, null, configuration);
        // The flag is set when the booking has a hold-off time greater than zero.
        view.setPickupTime(time, booking.getHoldOffTime() > 0);
        view.setFlightInformationVisible(booking.isLinked());
        view.setFlightInformation(booking.getFlightNumber());
        // The flight section shows the same time text as the pickup.
        view.setFlightTime(time);
        BookingService service = booking.getServiceRecord();
        view.setServiceInfo(service.getFilteredServiceName(), service.getDescription());
        String extras = ResourceStrings.formatExtras(booking.getBookingExtras());
        view.setExtrasText(extras);
        // Extras that format to an empty string hide the extras row.
        view.setExtrasVisible(!extras.isEmpty());
        view.setPromoVisible(booking.getVoucher() != null);
        if (booking.getVoucher() != null) {
            view.setPromoAddMode(false);
            view.setPromo(booking.getVoucher());
        }
        Passenger booker = booking.getBooker();
        view.setBookerVisible(booker != null);
        if (booker != null) {
            view.setBookerDetails(booker.getName(), booker.getPhone(), booker.getEmail());
        }
        view.setReferences(booking.getReferences());
        view.setReferencesVisible(!booking.getReferences().isEmpty());
        // As the confirmation shows them: the fare, and the part of it the loyalty card paid.
        boolean loyaltyPaid = booking.getLoyaltyCardAmount() > 0;
        // The fare and loyalty rows show only when the loyalty card paid part of the fare.
        view.setFareAndLoyaltyVisible(loyaltyPaid);
        view.setLoyaltyCardVisible(loyaltyPaid);
        ResourceStrings strings = new ResourceStrings();
        String price = strings.formatCurrency(booking.getPrice());
        view.setFareAmount(price);
        view.setLoyaltyCardAmount(strings.formatCurrency(booking.getLoyaltyCardAmount()));
        view.setFinalPriceVisible(true);
        // The final price is the same formatted price as the fare.
        view.setFinalPrice(price);
        view.setPaymentMethod(booking.getMethodOfPayment().getName());
        // A payment URL from the service means a payment needs attention; onPaymentMethodClicked
        // opens that same URL.
        if (booking.getPaymentUrl() != null) {
            view.showPaymentMethodError();
        } else {
            view.clearPaymentMethodError();
        }

        // Cancelling is offered until the passenger is on board.
        view.setCancelVisible(is("CONFIRMED", "NO_DRIVERS", "DRIVER_FOUND", "ARRIVED"));
        view.setShareTrackingVisible(active);
        view.setReadyContainerVisible(is("DRIVER_FOUND", "ARRIVED"));
        if (is("DRIVER_FOUND", "ARRIVED") && !paddedForReady) {
            paddedForReady = true;
            // Once the bar is laid out, when its height is known.
            AndroidSchedulers.mainThread().createWorker().schedule(view::updateBottomPadding);
        }
        view.setReadyIndicator(booking.isReady());
        // Re-enables the ready button that onReadyClicked turned off, once the service's updated
        // booking has arrived.
        view.setReadyEnabled(true);
        view.setRateVisible(ratingHelper.canRate(booking));
        view.setRatingVisible(booking.getRating() != null);
        if (booking.getRating() != null) {
            view.setRating(booking.getRating(), null);
        }
        // See noDriversBefore: the dialog appears on the change into NO_DRIVERS, not on every
        // reload while the status stays there.
        if (is("NO_DRIVERS") && !noDriversBefore) {
            view.showNoDriversDialog(configuration.getString(R.string.no_drivers_title), configuration.getString(R.string.no_drivers_message), 0);
        }
        // The map is redrawn from scratch on every answer.
        showMap();
    }

    /**
     * CONFIRMED and any status not listed fall to the default, the searching text.
     */
    private int statusText() {
        switch (booking.getStatus()) {
            case "NO_DRIVERS":
                return R.string.status_no_drivers;
            case "DRIVER_FOUND":
                return R.string.status_driver_found;
            case "ARRIVED":
                return R.string.status_arrived;
            case "ON_BOARD":
                return R.string.status_on_board;
            case "COMPLETED":
                return R.string.status_completed;
            case "CANCELLED":
                return R.string.status_cancelled;
            default:
                return R.string.status_searching;
        }
    }

    /** The route, and while a driver is on the way a pin at the pickup with the minutes left. */
    private void showMap() {
        // Clearing first keeps the pins and routes of earlier answers from piling up.
        view.clearRoute();
        BookingStop pickup = booking.getPickupStop();
        if (booking.getEta() != null) {
            view.showPickupPin(String.valueOf(booking.getEta()), new MapPoint(pickup.getLatitude(), pickup.getLongitude()), null, null);
        }
        view.showRouteAndFit(mapHelper.getRoutePoints(booking), true);
    }

    /**
     * Before a driver takes it a booking can be edited (its time too) or cancelled; once over, its
     * receipt sent; always repeated or booked back. With a driver on the way only calling us,
     * cancelling while it may be.
     */
    public void onMoreClicked() {
        // While a driver is on the way or the passenger is on board, the pickup time is never
        // offered, and cancelling is offered only before boarding.
        if (is("DRIVER_FOUND", "ARRIVED", "ON_BOARD")) {
            view.showOptions(false, is("DRIVER_FOUND", "ARRIVED"));
        } else {
            view.showFullBookingOptions(is("CONFIRMED", "NO_DRIVERS"), is("COMPLETED"), false);
        }
    }

    public void onCancelClicked() {
        view.showCancelDialog(configuration.getString(R.string.cancel_booking_title), configuration.getString(R.string.cancel_booking_message));
    }

    public void onCancelOptionClicked() {
        onCancelClicked();
    }

    public void onCancelBookingConfirmed() {
        view.showSureCancelDialog(configuration.getString(R.string.sure_cancel_message));
    }

    /** Cancelled, the booking is done with: the user goes home to book again. */
    public void onSureCancelConfirmed() {
        // Cancelling runs only after both dialogs are confirmed. On failure the error is shown and
        // this screen stays open.
        wsClient.cancelBooking(bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cancelled -> {
                    view.openMainScreen();
                    view.finishScreen();
                }, error -> view.showError(new BookingException(error)));
    }

    public void onTryAgainClicked() {
        call(wsClient.retryBooking(bookingId));
    }

    public void onNoDriversCancelClicked() {
        onSureCancelConfirmed();
    }

    public void onReadyClicked() {
        // Turned off so a second tap cannot send another request; show turns it back on.
        view.setReadyEnabled(false);
        call(wsClient.setReady(bookingId));
    }

    public void onShareTrackingClicked() {
        wsClient.getTrackingLink(bookingId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(link -> view.openUrl(link.get("url").getAsString()), error -> view.showError(new BookingException(error)));
    }

    public void onCallUsClicked() {
        view.callNumber(configuration.getString(R.string.not_localize_phone_number_operations));
    }

    public void onPaymentMethodClicked() {
        view.openUrl(booking.getPaymentUrl());
    }

    public void onUrlOpened(boolean opened) {
        if (!opened) {
            view.showError(new BookingException(configuration.getString(R.string.error_no_browser)));
        }
    }

    public void onRateJourneyClicked() {
        view.openRateJourney(bookingId);
    }

    /** The receipt goes to the user's e-mail unless changed there; a cash booking's is a receipt, else an invoice. */
    public void onSendReceiptClicked() {
        // A cash receipt is asked for whenever the payment method is not a card.
        view.openReceipt(loginManager.getCurrentUser().getEmail(), bookingId, !booking.getMethodOfPayment().isCard());
    }

    public void onEditClicked() {
        view.openBookingEditor(booking);
    }

    public void onRepeatClicked() {
        copy("repeat", view::openBookingRepeat);
    }

    public void onReturnClicked() {
        copy("return", view::openBookingCopy);
    }

    /** The service's new booking of the same journey or back, opened to be placed. */
    private void copy(String kind, Action1<Booking> open) {
        wsClient.copyBooking(bookingId, kind)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(open, error -> view.showError(new BookingException(error)));
    }

    public void onEditTimeClicked() {
        view.openPickupTime(PickupTimeArguments.builder().setDate(booking.getDate()).setEditMode(true).setStop(booking.getPickupStop()).build());
    }

    /** The booking saved from the editor (a new one when repeated or booked back) is followed here. */
    public void onBookingEdited(Booking edited) {
        // Later requests, including the background sync after the next onResume, then refer to the
        // new id.
        bookingId = edited.getRemoteId();
        view.setTitle(configuration.getString(R.string.booking_number, String.valueOf(bookingId)));
        show(edited);
    }

    public void onPickupTimeChanged(BookingDate date) {
        // The service's answer carries the changed booking, which show redraws.
        call(wsClient.changeBookingTime(bookingId, date.getDate()));
    }

    public void onRated() {
        // Reloads the booking so its new rating shows.
        onBookingsUpdated();
    }
}
