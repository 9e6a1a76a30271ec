/*
 * Keeps the pickup point, chosen service and web-service answers in step. onStart combines the
 * latest point with the latest service, starting from the booking's service; each pair starts a
 * check that fetches the address and availability together, and a newer pair cancels the older
 * check. show then fills the address, notifies listeners, updates the view, stores the
 * response-time range and lastly emits the point on getAvailabilityUpdates. setSources and init
 * must be called before onStart.
 */
package com.valmelia.booking.lib.ui.activities.common.availability;

import android.util.Pair;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.LatLng2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

/**
 * Checks, for each new pickup point or chosen service, what the service offers there: the
 * address at the point (unless the user picked one), the services, and whether the chosen
 * service (else the first) can come and how soon. Listeners hear each answer; the points
 * checked go on to getAvailabilityUpdates.
 */
@InjectViewState
public class ServicesPresenter extends MvpPresenter<ServicesView> {

    public interface Listener {

        default void onServicesReceived(List<BookingService> services) {
        }

        /** service: the one checked, null when none serves the point; range null when it can't come. */
        default void onAvailabilityReceived(BookingService service, ResponseTimeRange range, boolean available) {
        }
    }

    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Emits a point only after its answer has been fully shown.
     */
    private final PublishSubject<LatLng2> availabilityUpdates = PublishSubject.create();
    private Observable<LatLng2> coordinates;
    private Observable<BookingService> services;
    private WsClient wsClient;
    private Subscription subscription;
    private boolean addressPicked;
    /**
     * The last checked range, kept so onServicesToggled and getResponseTimeRange can give it
     * again.
     */
    private ResponseTimeRange range;
    private BookingService initialService;

    public void setSources(Observable<LatLng2> coordinates, Observable<BookingService> services) {
        this.coordinates = coordinates;
        this.services = services;
        // Dropping the old subscription lets the next onStart subscribe to the new sources.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    public Observable<LatLng2> getAvailabilityUpdates() {
        return availabilityUpdates;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void init(WsClient wsClient) {
        this.wsClient = wsClient;
    }

    /** While true, the answers leave the pickup address the user picked as it is. */
    public void setAddressPicked(boolean addressPicked) {
        this.addressPicked = addressPicked;
    }

    /** The booking's service is the first one checked. */
    public void attachBooking(Booking booking) {
        initialService = booking.getServiceRecord();
    }

    /** How soon the service last checked can come; null when it can't. */
    public ResponseTimeRange getResponseTimeRange() {
        return range;
    }

    /** The service cards were swapped: they show the last response time again. */
    public void onServicesToggled() {
        getViewState().setResponseTimeRange(range);
    }

    /** Starts checking (once) the sources' points and services. */
    public void onStart() {
        if (subscription == null) {
            // Nothing is checked until the first point arrives; startWith lets that point be
            // checked at once with the booking's service (null if none was attached), and
            // distinctUntilChanged skips a repeat of the same service. switchMap drops an
            // unfinished check when a newer pair arrives, so only the latest pair's answer is
            // shown.
            subscription = Observable.combineLatest(coordinates, services.startWith(initialService).distinctUntilChanged(), this::check)
                    .switchMap(check -> check)
                    .subscribe();
        }
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private Observable<Pair<Address, WsClient.Availability>> check(LatLng2 point, BookingService service) {
        getViewState().showProgress();
        // zip waits for both the address and the availability; if either fails, the whole check
        // fails.
        return Observable.zip(wsClient.findAddressByPointAsObservable(point.latitude, point.longitude),
                wsClient.checkAvailabilityAsObservable(point.latitude, point.longitude, service == null ? null : service.getRemoteId()),
                Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(answer -> show(point, answer.first, answer.second))
                .onErrorResumeNext(e -> {
                    getViewState().hideProgress();
                    getViewState().showError(new BookingException(e));
                    return Observable.empty();
                });
    }

    private void show(LatLng2 point, Address address, WsClient.Availability availability) {
        getViewState().hideProgress();
        if (!addressPicked) {
            // The pickup is where the pin stands; the service only names the place, if it knows it.
            if (address.getAddress() == null) {
                // e.g. a point at 51.5, -0.12 with no known address becomes "51.50000, -0.12000";
                // the UK locale keeps the decimal separator a dot.
                address.setAddress(String.format(Locale.UK, "%.5f, %.5f", point.latitude, point.longitude));
            }
            address.setLatitude(point.latitude);
            address.setLongitude(point.longitude);
            address.setSource("REVERSE_GEOCODING");
            getViewState().onAddressReceived(address);
        }
        // A missing service list is treated as empty, so checked stays null.
        List<BookingService> offered = availability.services == null ? Collections.emptyList() : availability.services;
        BookingService checked = null;
        for (BookingService service : offered) {
            // Picks the last offered service whose remote id equals the checked id; if none
            // matches, listeners get null.
            if (availability.serviceId != null && service.getRemoteId() == availability.serviceId) {
                checked = service;
            }
        }
        // e.g. available with etaMin 5 and etaMax 15 gives a range of 5 to 15; unavailable gives
        // null, which getResponseTimeRange and the view then see.
        range = availability.available ? new ResponseTimeRange(availability.etaMin, availability.etaMax) : null;
        for (Listener listener : listeners) {
            // Each listener gets both calls, services first.
            listener.onServicesReceived(offered);
            listener.onAvailabilityReceived(checked, range, availability.available);
        }
        if (availability.available) {
            getViewState().setAvailable();
            getViewState().setTimeValueText(String.valueOf(availability.etaMin));
        } else {
            getViewState().showCheckBookingAvailabilityError(availability.prebookable);
        }
        getViewState().setResponseTimeRange(range);
        if (availability.warning != null) {
            getViewState().showWarning(availability.warning, availability.callable);
        } else {
            getViewState().hideWarning();
        }
        availabilityUpdates.onNext(point);
    }
}
