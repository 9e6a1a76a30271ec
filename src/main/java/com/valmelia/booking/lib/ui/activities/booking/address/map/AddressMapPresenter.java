/*
 * Turns a stream of map points into the pin's state. Each point clears the selection and shows
 * progress. One lookup then runs on io: the address, plus availability for a pickup. A newer point
 * cancels an older lookup. The outcome arrives on the main thread as a Notification, so an error
 * is shown without ending the stream. init and setSelectionHandler must both be called before
 * observeLocation, because the stream uses the client, stop order and handler.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.utils.LatLng2;
import com.valmelia.booking.lib.utils.RxUtils;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import rx.Notification;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Follows the map's centre: the address the service knows there and, for a pickup (stop order 1),
 * whether a car of the booking's service can come and in how many minutes. The place found is
 * the one Select returns.
 */
@InjectViewState
public class AddressMapPresenter extends MvpPresenter<AddressMapView> {

    private static final int PICKUP = 1;

    private WsClient wsClient;
    /**
     * The remote id of the booking's service, sent with the availability check. It is null when
     * the booking or its service record is missing.
     */
    private Long serviceId;
    private int stopOrder;
    private AddressSelectionHandler selectionHandler;
    private Subscription subscription;

    /** What was found at a point. */
    private static class Found {
        /**
         * availability is null whenever the stop is not a pickup.
         */
        final Address address;
        final WsClient.Availability availability;

        Found(Address address, WsClient.Availability availability) {
            this.address = address;
            this.availability = availability;
        }
    }

    public void init(WsClient wsClient, Booking booking, BookingStop stop, int stopOrder) {
        this.wsClient = wsClient;
        this.stopOrder = stopOrder;
        serviceId = booking == null || booking.getServiceRecord() == null ? null : booking.getServiceRecord().getRemoteId();
    }

    public void setSelectionHandler(AddressSelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public void observeLocation(Observable<LatLng2> locations) {
        // A new source replaces the previous subscription rather than running beside it.
        RxUtils.unsubscribe(subscription);
        subscription = locations
                .doOnNext(point -> {
                    // The selection is cleared at once, so Select returns nothing while the lookup
                    // for the new point is pending.
                    selectionHandler.setPlace(null);
                    getViewState().showProgress();
                })
                .switchMap(point -> wsClient.findAddressByPointAsObservable(point.latitude, point.longitude)
                        .zipWith(stopOrder == PICKUP ? wsClient.checkAvailabilityAsObservable(point.latitude, point.longitude, serviceId)
                                : Observable.just((WsClient.Availability) null), Found::new)
                        .subscribeOn(Schedulers.io())
                        .materialize()
                        .filter(notification -> !notification.isOnCompleted()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show);
    }

    @Override
    public void onDestroy() {
        RxUtils.unsubscribe(subscription);
    }

    private void show(Notification<Found> found) {
        getViewState().hideProgress();
        // An error and an address with no text both count as nothing found. The search text is
        // cleared and the selection stays empty.
        if (found.isOnError() || found.getValue().address.getAddress() == null) {
            getViewState().clearSearch();
            getViewState().showError(found.isOnError() ? new BookingException(found.getThrowable())
                    : new BookingException(ResourceStrings.getString(R.string.no_address_found)));
            return;
        }
        Address address = found.getValue().address;
        WsClient.Availability availability = found.getValue().availability;
        getViewState().showSearchText(address.getAddress());
        selectionHandler.setPlace(new Place(address));
        // No availability means a non-pickup stop, so the pin shows the stop number and selection
        // is allowed.
        if (availability == null) {
            getViewState().showStopNumber(stopOrder);
            getViewState().setSelectEnabled(true);
        } else if (availability.available) {
            getViewState().hideWarning();
            getViewState().showEta(availability.etaMin);
            getViewState().setSelectEnabled(true);
        } else {
            // An unavailable pickup shows a warning and can be selected only if it is prebookable.
            getViewState().showWarning(availability.warning, availability.callable);
            getViewState().setSelectEnabled(availability.prebookable);
        }
    }
}
