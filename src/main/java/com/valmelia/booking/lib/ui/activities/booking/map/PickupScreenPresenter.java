/*
 * Turns screen events into changes on the booking held by the attached CreateBookingService, and
 * into view commands. setCreateBookingService (called from CreateBookingService.attach) and init
 * must run before any pickup or drop event, since those read the shared booking and the database
 * the alias lookup uses. Both pickup paths go through startBooking; the later path stops at the
 * time picker and resumes at onPickupTimeSet. Service lists are shown only when they change.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.MoneyBackService;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesPresenter;

import java.util.Collections;
import java.util.List;

/**
 * The pickup screen's flow: the place under the pin (or the one searched for) becomes the
 * pickup of the booking being made; now goes on to the drop-off, later to the pickup time first;
 * with the drop-off the booking goes to its confirmation.
 */
@InjectViewState
public class PickupScreenPresenter extends MvpPresenter<PickupScreenView> implements ServicesPresenter.Listener {

    private BookingDatabaseHelper database;
    private CreateBookingService createBookingService;
    private List<BookingService> services;
    /**
     * The last place reported or picked, read back through getPlace; the pickup events take their
     * place as an argument instead.
     */
    private Place place;

    /** Also retries the card pre-authorisation voids that failed before. */
    public void init(BookingDatabaseHelper database, BookingPropertiesProvider propertiesProvider,
                     CreditCardManager creditCardManager, MoneyBackService moneyBackService) {
        this.database = database;
        moneyBackService.loadAndSend();
    }

    void setCreateBookingService(CreateBookingService createBookingService) {
        this.createBookingService = createBookingService;
    }

    public void onResume() {
        getViewState().setPickupLaterVisible(true);
    }

    public void onPause() {
        // Nothing runs on the presenter's side while the screen is away.
    }

    public void onPickupSelected(Place place) {
        if (place != null) {
            Booking booking = startBooking(place);
            // The same booking object is reused across attempts, so the time is set again here,
            // with a null date and no hold-off, rather than left from an earlier later-pickup
            // choice.
            booking.setTime(null, 0, false, null);
            getViewState().openAddressPick(booking, true);
        }
    }

    public void onPickupLater(Place place) {
        if (place != null) {
            Booking booking = startBooking(place);
            BookingDate date = booking.getDate();
            // The view gets 0 for an as-soon-as-possible date, otherwise the date's epoch
            // milliseconds.
            getViewState().setPickupTime(booking.getHoldOffTime(), date.isAsap() ? 0 : date.getDate().getTime());
        }
    }

    public void onPickupTimeSet(BookingDate date, int holdOff, boolean linked, String flightNumber, BookingStop stop) {
        Booking booking = createBookingService.getBooking();
        booking.setTime(date, holdOff, linked, flightNumber);
        // A null stop keeps the pickup set by startBooking; a given stop replaces it.
        if (stop != null) {
            booking.setPickupStop(stop);
        }
        getViewState().openAddressPick(booking, true);
    }

    public void onSearch() {
        // Opens the address picker with false, where the pickup paths pass true.
        getViewState().openAddressPick(createBookingService.getBooking(), false);
    }

    public void onDropSelected(Place place) {
        Booking booking = createBookingService.getBooking();
        // Each call appends another stop to the booking; nothing here removes earlier ones.
        booking.getStops().add(new BookingStop(place));
        getViewState().openBookingDetails(booking, createBookingService.getResponseTimeRange());
    }

    public void onAddressReceived(Place place) {
        this.place = place;
    }

    public void onAddressSelected(Place place) {
        this.place = place;
        // The alias wins when present; otherwise the address text from the place's address
        // reference is shown.
        getViewState().setAddressText(place.getAlias() != null ? place.getAlias() : place.getAddressReference().getAddress());
        getViewState().movePickerToLocation(place.getLatitude(), place.getLongitude());
    }

    public Place getPlace() {
        return place;
    }

    /** The service list changed: the next answer shows its services again. */
    public void onReceiveServicesUpdate() {
        // With the cache cleared, the next non-empty list differs from it, so it is shown even
        // when it equals the last one.
        services = null;
    }

    /** Where no service is offered, the cards of the last services stay. */
    @Override
    public void onServicesReceived(List<BookingService> services) {
        // List.equals compares elements in order: [A, B] after [A, B] is skipped, [B, A] is shown,
        // and an empty list is always skipped.
        if (!services.isEmpty() && !services.equals(this.services)) {
            this.services = services;
            getViewState().showBookingServices(services);
        }
    }

    /** The pickup is the place, named after the favourite it lies at. */
    private Booking startBooking(Place place) {
        BookingStop stop = new BookingStop(place);
        // Uses the database from init; the alias is corrected on the stop before it becomes the
        // pickup.
        new AddressCorrector(new SpecialAddressProvider(database)).correctAliases(Collections.singletonList(stop));
        Booking booking = createBookingService.getBooking();
        booking.setPickupStop(stop);
        return booking;
    }
}
