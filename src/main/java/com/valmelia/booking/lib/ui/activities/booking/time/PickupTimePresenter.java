/*
 * Holds the pickup-time state and decides what the view shows. A pickup is either linked to a
 * flight, meaning landing time plus delay plus hold-off (extra) time, or is a time chosen in the
 * picker. init reads the arguments and provider settings and sets the initial visibility, link
 * state and picker range. Later events from the view update the fields and re-derive the pickup
 * text and whether Select is enabled. prebook builds the BookingDate and either returns it through
 * the view at once or first runs a server capacity check.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightCheckType;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.services.merge.AddressCorrector;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.DateUtils;
import com.valmelia.booking.lib.utils.format.FormatterFactory;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import app.booking.core.common.ServerSettings;
import com.valmelia.booking.lib.R;

import org.apache.commons.lang3.StringUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class PickupTimePresenter extends MvpPresenter<PickupTimeView> {

    private WsClient wsClient;
    private BookingStop booking;
    private BookingDate bookingDate;
    private boolean linkEnabled;
    private String flightNumber;
    private String departureAirport;
    /**
     * -1 means no hold-off has been chosen yet; hasHoldOffTime treats every value of 0 or more as
     * set.
     */
    private int holdOffTime = -1;
    private ResourceStrings dateFormatter;
    /**
     * While this is true, setLinkEnabled can never turn linking on.
     */
    private boolean flightCheckUnavailable = false;
    private boolean pickupNowAllowed;
    private boolean flightCheckActive = false;
    private Date scheduledArrivalDate;
    private BookingPropertiesProvider propertiesProvider;
    private BookingDatabaseHelper database;
    private int flightDelay;
    private long bookingId;
    private boolean capacityCheckNeeded;

    private void updateSelectEnabled() {
        getViewState().setSelectEnabled(isPickupSelectable());
    }

    /**
     * Mutates and returns the given calendar. It adds the minimum prebook minutes plus 5 and then
     * rounds to a 5-minute step through DateUtils.roundToMinutes. For example, 10:02 with a
     * 30-minute minimum becomes 10:37 before rounding.
     */
    private Calendar addExtraTime(PickupTimeArguments arg, Calendar calendar) {
        calendar.add(Calendar.MINUTE, arg.getMinPrebookMinutes());
        calendar.add(Calendar.MINUTE, 5);
        DateUtils.roundToMinutes(calendar, 5);
        return calendar;
    }

    private boolean hasHoldOffTime() {
        return holdOffTime >= 0;
    }

    /**
     * In the linked state, Select is enabled only once a hold-off, a non-blank flight number and a
     * scheduled arrival date are all known.
     */
    private boolean isPickupSelectable() {
        return hasHoldOffTime() && StringUtils.isNotBlank(flightNumber) && scheduledArrivalDate != null;
    }

    private boolean hasFlightNumber(BookingStop booking) {
        // Callers pass the current booking; the result is true when that booking is not null and
        // its flight number is non-empty.
        return booking != null && StringUtils.isNotEmpty(this.booking.getFlightNumber());
    }

    private void setHoldOffTime(int holdOffTime) {
        this.holdOffTime = holdOffTime;
        // The stored value and the extra-time field text are updated together, so the field always
        // shows the current hold-off.
        getViewState().setExtraTimeText(ResourceStrings.format(R.string.extra_time_pickup_suffix, dateFormatter.formatMinutes(holdOffTime)));
    }

    private void showAddress(BookingStop address) {
        getViewState().showAddress(address.getAddress(), address.getLatitude(), address.getLongitude());
    }

    private void updatePickupTimeText() {
        if (scheduledArrivalDate != null && hasHoldOffTime()) {
            // The pickup time is scheduled arrival plus delay plus hold-off. For example, a 14:00
            // arrival with a 20-minute delay and a 15-minute hold-off shows 14:35.
            Date puDate = DateUtils.addMinutes(scheduledArrivalDate, flightDelay + holdOffTime);
            getViewState().showCurrentPickupTime(dateFormatter.formatTime(puDate, false, false));
        } else {
            getViewState().hideCurrentPickupTime();
        }
    }

    private void updateFlightDetailsVisibility() {
        // The extra-time field appears once either a flight number or a hold-off exists.
        getViewState().setExtraTimeVisible(hasFlightNumber(booking) || hasHoldOffTime());
    }

    private void applyFlightStatus(FlightStatus flightStatus) {
        if (flightStatus != null) {
            booking.setFlightStatus(flightStatus);
        }
    }

    private void mergeAddress(Address address) {
        if (address != null) {
            // The address merged into the booking stop is redisplayed at once through
            // onAddressMerged.
            booking.merge(new AddressPlace(address));
            onAddressMerged();
        }
    }

    public void confirmSelection() {
        // Unlinked selections return a hold-off of 0. bookingDate is the one stored by the last
        // prebook, so this is reached after prebook, from the error dialog's Continue button.
        int holdOffTime = linkEnabled ? this.holdOffTime : 0;
        getViewState().returnToBooking(bookingDate, holdOffTime, linkEnabled, flightNumber, booking, departureAirport);
    }

    public void init(WsClient wsClient, PickupTimeArguments arguments, BookingPropertiesProvider propertiesProvider,
                     BookingDatabaseHelper database, boolean showSelectExtraTime) {
        this.wsClient = wsClient;
        this.propertiesProvider = propertiesProvider;
        dateFormatter = FormatterFactory.getInstance().getFormatter();

        booking = arguments.getBookingStop();

        bookingId = arguments.getBookingId();
        capacityCheckNeeded = arguments.isCapacityCheckRequired();
        departureAirport = arguments.getDepartureAirport();
        flightDelay = arguments.getFlightDelay();
        this.database = database;

        // Flight check is active only for an airport stop, with flight linking allowed by the
        // arguments and flight check enabled in the properties.
        flightCheckActive = booking != null
                && booking.isAirport()
                && arguments.isFlightLinkAllowed()
                && propertiesProvider.isFlightCheckEnabled();

        flightCheckUnavailable = flightCheckActive && propertiesProvider.getFlightCheckStatus() == FlightCheckType.UNAVAILABLE;
        getViewState().setLinkToLandingVisible(flightCheckActive);
        pickupNowAllowed = arguments.isPickupNowAllowed();
        // Pickup Now is hidden whenever flight linking is offered.
        getViewState().setPickupNowVisible(pickupNowAllowed && !flightCheckActive);

        // When linking is possible it starts switched on, unless the flight check service reports
        // UNAVAILABLE; in that case it starts off with an information message. If the extra-time
        // picker is turned off by resource, the default hold-off is applied now, but only when
        // none is set yet.
        if (arguments.isFlightLinkAllowed() && propertiesProvider.isFlightCheckEnabled()) {
            setLinkEnabled(!flightCheckUnavailable);
            getViewState().setLinkActivated(!flightCheckUnavailable);
            if (flightCheckUnavailable) {
                getViewState().showInformation(ResourceStrings.getString(R.string.link_impossible));
            }
            if (!hasHoldOffTime()) {
                if (!showSelectExtraTime) {
                    setHoldOffTime(propertiesProvider.getDefaultHoldOffTime());
                }
            }
        }

        // A booking that already carries a flight number restores the linked state: the flight
        // text, the hold-off, the flight number, the arrival date and the pickup text.
        if (hasFlightNumber(booking) && propertiesProvider.isFlightCheckEnabled()) {
            getViewState().setLinkActivated(true);
            getViewState().setFlightNumberAndDate(String.format("%s, %s", booking.getFlightNumber(),
                    dateFormatter.formatFlightDate(booking.getScheduledArrivalDate(), false, booking.getFlightDelay(), true)));
            setHoldOffTime(booking.getHoldOffTimeAsInt());
            flightNumber = booking.getFlightNumber();
            scheduledArrivalDate = booking.getScheduledArrivalDate();
            updatePickupTimeText();
            setLinkEnabled(true);
        }

        updateFlightDetailsVisibility();

        // The earliest pickup is the argument date, moved forward by the prebook margin only when
        // that date is ASAP. With no date it is now plus the margin. All calendars use the server
        // time zone.
        BookingDate argDate = arguments.getBookingDate();

        Calendar minDate;
        if (argDate != null) {
            minDate = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
            minDate.setTime(argDate.getDate());
            if (argDate.isAsap()) {
                addExtraTime(arguments, minDate);
            }
        } else {
            minDate = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
            addExtraTime(arguments, minDate);
        }

        Calendar startDate;
        // The picker starts at the previously selected time if there is one, otherwise at now plus
        // the prebook margin.
        if (arguments.getSelectedTime() != null) {
            startDate = arguments.getSelectedTime();
        } else {
            startDate = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
            addExtraTime(arguments, startDate);
        }
        Calendar maxDate = arguments.getMaxTime();

        getViewState().setTimePickerRange(startDate, minDate, maxDate);
    }

    public void onExtraTimeClicked() {
        // The picker opens on the current hold-off, or on the provider default while none is set.
        int holdOffTime = hasHoldOffTime() ? this.holdOffTime : propertiesProvider.getDefaultHoldOffTime();
        getViewState().openExtraTimePicker(holdOffTime);
    }

    public void onExtraTimeSelected(int extraTime) {
        setHoldOffTime(extraTime);
        updatePickupTimeText();
        updateSelectEnabled();
    }

    public void onFlightInfoSelected(Date arrivalTime, String flightNumber, FlightStatus flightStatus, Address address, String airportName, int delay) {
        // The flight data is stored both in the presenter fields and on the booking stop, so the
        // stop returned to the caller carries it.
        this.scheduledArrivalDate = arrivalTime;
        this.flightDelay = delay;
        this.flightNumber = flightNumber;
        this.departureAirport = airportName;
        booking.setDepartureAirport(departureAirport);
        booking.setFlightNumber(this.flightNumber);
        booking.setFlightDelay(flightDelay);
        applyFlightStatus(flightStatus);
        updateFlightDetailsVisibility();
        updatePickupTimeText();
        updateSelectEnabled();

        // The last argument is true when the booking stop now has a non-empty flight number.
        getViewState().setFlightNumberAndDate(String.format("%s, %s", this.flightNumber, dateFormatter.formatFlightDate(arrivalTime, false, flightDelay,
                StringUtils.isNotEmpty(booking.getFlightNumber()))));
        getViewState().showDepartureAirport(airportName);

        if (booking.shouldShowFlightStatus()) {
            getViewState().setFlightStatusVisible(true);
            getViewState().setFlightStatus(DateUtils.getFlightStatusText(flightDelay));
        } else {
            getViewState().setFlightStatusVisible(false);
        }
        // An address returned with the flight is merged into the stop and redisplayed; a null
        // address is ignored.
        mergeAddress(address);

        // The first time a flight is picked with no hold-off yet, the extra-time picker opens
        // automatically on the default.
        if (holdOffTime == -1) {
            int defaultHoldOffTime = propertiesProvider.getDefaultHoldOffTime();
            getViewState().openExtraTimePicker(defaultHoldOffTime);
        }
    }

    public void onLinkToPickup() {
        AnalyticsParams params = new AnalyticsParams();
        params.putString("action", "Link to PU");
        AnalyticsLogger.logEvent("CalculationPU", params.build());

        // open after building correct addresses list
        AddressCorrector addressCorrector = new AddressCorrector(new SpecialAddressProvider(database));
        // The booking stop's aliases are corrected against the special address list before flight
        // details open.
        addressCorrector.correctAliases(Collections.singletonList(booking));

        getViewState().openFlightDetails(booking, scheduledArrivalDate);
    }

    public void refreshAddress() {
        showAddress(booking);
    }

    public void onPrebookClicked() {
        prebook(null);
    }

    public void prebook(Date selectedDate) {
        AnalyticsParams params = new AnalyticsParams();
        params.putString("action", "Prebook");
        AnalyticsLogger.logEvent("SetPU", params.build());

        // A linked pickup is based on the scheduled arrival and an unlinked one on the picked
        // date; Pickup Now passes null here.
        bookingDate = new BookingDate(linkEnabled ? scheduledArrivalDate : selectedDate);
        int holdOffTime = linkEnabled ? this.holdOffTime : 0;

        // The capacity check is skipped for ASAP dates and when the arguments do not require it.
        if (capacityCheckNeeded && !bookingDate.isAsap()) {
            String dateString;
            if (bookingDate.getDate() != null) {
                int extraDelay = 0;
                if (linkEnabled) {
                    extraDelay = booking.getFlightDelay();
                }
                // The checked time is the booking date plus hold-off plus, when linked, the flight
                // delay. For example, a 14:00 arrival with a 15-minute hold-off and a 20-minute
                // delay checks 14:35. Unlinked, both additions are 0.
                Date date = DateUtils.addMinutes(bookingDate.getDate(), holdOffTime + extraDelay);
                dateString = dateFormatter.formatRequestDate(date);
            } else {
                dateString = dateFormatter.formatRequestDate(new Date());
            }
            getViewState().showProgress();
            // The request runs on the io scheduler and its callbacks come back on the main thread,
            // so the view may be updated in them.
            wsClient.checkCapacityManagementAsObservable(dateString, bookingId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        getViewState().hideProgress();
                        // Within the hard limit the booking is returned. Otherwise an error dialog
                        // shows the warning, with Continue offered unless the response blocks
                        // booking.
                        if (!response.isHardLimitExceeded()) {
                            getViewState().returnToBooking(bookingDate, holdOffTime, linkEnabled, flightNumber, booking, departureAirport);
                        } else {
                            getViewState().showErrorDialog(new BookingException(response.getWarning()), !response.isBlockBooking()
                            );
                        }
                    }, e -> {
                        // A failed request hides progress and shows an error dialog without a
                        // Continue option.
                        getViewState().hideProgress();
                        getViewState().showError(new BookingException(e));
                    });
        } else {
            getViewState().returnToBooking(bookingDate, holdOffTime, linkEnabled, flightNumber, booking, departureAirport);
        }
    }

    public void setLinkEnabled(boolean linkEnabled) {
        // A request to enable the link is overridden while flight check is unavailable.
        this.linkEnabled = linkEnabled && !flightCheckUnavailable;

        // Linked: Pickup Now is hidden, flight details are shown, and the departure airport and
        // status are shown when known; Select follows isPickupSelectable. Unlinked: the picker
        // returns, Pickup Now follows the arguments, and Select is always enabled.
        if (this.linkEnabled) {
            getViewState().setPickupNowVisible(false);
            getViewState().showFlightDetails();
            if (StringUtils.isNotEmpty(departureAirport)) {
                getViewState().showDepartureAirport(departureAirport);
                if (booking.shouldShowFlightStatus()) {
                    getViewState().setFlightStatusVisible(true);
                    getViewState().setFlightStatus(DateUtils.getFlightStatusText(flightDelay));
                }
            }
            updateSelectEnabled();
        } else {
            getViewState().showUnlinkedState();
            getViewState().setPickupNowVisible(pickupNowAllowed);
            getViewState().setSelectEnabled(true);
        }
        // The switch is forced off so that a toggle from the view reverts visibly while linking is
        // impossible.
        if (flightCheckUnavailable) {
            getViewState().setLinkActivated(false);
        }
    }

    public void onAddressMerged() {
        showAddress(booking);
    }

}
