/*
 * Drives a screen where the user sets an address by moving a map, typing text or picking a
 * suggested place. All three write the same shared Address. Map points from onCoordinatesChanged
 * go through a throttle and a same-location filter in observeCoordinates. Each remaining point is
 * then reverse geocoded by either the Google geocoder or the backend, depending on a server
 * setting, and the text reaches the view on the main thread. submitAddress and onAddressEntered
 * hand that Address back to the view, either as text or wrapped in an AddressPlace.
 */
package com.valmelia.booking.lib.ui.activities.booking.addressgeocoding

import com.valmelia.booking.lib.R
import app.booking.core.common.ServerSettings
import com.valmelia.booking.lib.exception.BookingErrorResolver
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.model.AddressPlace
import com.valmelia.booking.lib.model.Place
import com.valmelia.booking.lib.network.ReverseGeocoderHelper
import com.valmelia.booking.lib.network.WsClient
import com.valmelia.booking.lib.services.RemoteConfig
import com.valmelia.booking.lib.utils.LatLng2
import com.valmelia.booking.lib.utils.resources.ResourceStrings
import com.arellomobile.mvp.MvpPresenter
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

@com.arellomobile.mvp.InjectViewState
class AddressGeocodingPresenter : MvpPresenter<AddressGeocodingView>() {

    /**
     * Set by observeCoordinates and read by onFirstViewAttach, showAddressIfAvailable and
     * submitAddress. onFirstViewAttach passes the value held at that moment, so the view only gets
     * the caller's flag if observeCoordinates ran first.
     */
    private var preferAddressText = false
    /**
     * Keeps the latest map point, so a chain subscribed after a point arrived still receives it;
     * null points are accepted here and dropped by the filter.
     */
    private val coordinateSubject = BehaviorSubject.create<LatLng2?>()
    /**
     * The single Address that every path mutates and that is wrapped in AddressPlace when
     * returned.
     */
    private val address = Address()
    /**
     * The running geocoding chain; it is replaced on each observeCoordinates call and ended in
     * onDestroy.
     */
    private var subscription: Subscription? = null

    /**
     * Ends the geocoding chain so no lookup result reaches the view after the presenter is
     * destroyed.
     */
    override fun onDestroy() {
        subscription?.unsubscribe()
    }

    protected override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setPreferAddressText(preferAddressText)
    }

    fun observeCoordinates(wsClient: WsClient, remoteConfig: RemoteConfig, preferAddressText: Boolean) {
        this.preferAddressText = preferAddressText

        // throttleFirst lets through the first point of each mapDragDelay window and drops the
        // rest: with 500 ms, points at 0, 200 and 600 ms yield 0 and 600. The coordinates are
        // stored on the address before the lookup, so a repeat of the same point is then filtered
        // out.
        val correctedCoordinateObservable = coordinateSubject
                .throttleFirst(remoteConfig.mapDragDelay!!, TimeUnit.MILLISECONDS)
                .filter { point: LatLng2? ->
                    point != null && address.isDifferentLocation(point)
                }.doOnNext { point: LatLng2? ->
                    viewState.showProgress()
                    viewState.hideWarning()

                    // The filter has already dropped nulls; this check only narrows the type.
                    if (point != null) {
                        address.longitude = point.longitude
                        address.latitude = point.latitude
                    }
                }

        // The geocoder is chosen once per call from the server setting. switchMap drops a lookup
        // still running when a newer point arrives, so only the latest point's answer reaches the
        // view.
        val addressFetchObservable = if (ServerSettings.getInstance().isGoogleGeocodingEnabled) {
            correctedCoordinateObservable
                    .switchMap { point: LatLng2? ->
                        ReverseGeocoderHelper.get().geocodeGoogleAsObservable(point!!.latitude, point.longitude)
                                .subscribeOn(Schedulers.io())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { newAddress: android.location.Address? ->
                        if (newAddress == null) {
                            // A null result goes on as null, so that the subscriber shows "no
                            // address found" and later points are still looked up.
                            return@map null
                        }

                        // The shared address itself is returned, keeping the coordinates set in
                        // doOnNext, with its text replaced and its source marked as reverse
                        // geocoded.
                        this.address
                                .also{ it.address = newAddress.getAddressLine(0)}
                                .also{ it.source = "REVERSE_GEOCODING"}
                    }
        }  else {
            // The backend path copies only the text and keeps the existing source; an empty
            // answer (no address known there) goes on as null.
            correctedCoordinateObservable
                    .switchMap { point: LatLng2? ->
                        wsClient.findAddressByPointAsObservable(point!!.latitude, point.longitude)
                                .subscribeOn(Schedulers.io())
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { wsAddress: Address ->
                        this.address.takeIf { wsAddress.address != null }
                                ?.also{ it.address = wsAddress.address}
                    }
        }

        // Results are delivered on the main thread because every branch updates viewState; the
        // shared Address is written there too. A new call ends the chain of the previous one.
        subscription?.unsubscribe()
        // doOnError shows each failure and retry() then subscribes again, so one failed lookup
        // does not end the chain.
        subscription = addressFetchObservable
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError { showAddressError(BookingException(it)) }.retry()
                .subscribe({ newAddress: Address? ->
                    if (newAddress != null ) {
                        viewState.setAvailable()
                        viewState.showAddressText(newAddress.address)
                        viewState.hideProgress()
                    } else {
                        // A null from either branch means no address is known for the point.
                        showAddressError(BookingException(ResourceStrings.getString(R.string.no_address_found)))
                    }
                }
                ) { error: Throwable? ->
                    showAddressError(BookingException(error))
                }
    }

    /**
     * Shared by the error path and the null-result case; it also stops the progress started in
     * doOnNext.
     */
    private fun showAddressError(error: BookingException) {
        // Clears the old text so no stale address shows next to the warning, or goes with the new
        // point.
        address.address = null
        viewState.showAddressText("")
        viewState.hideProgress()
        viewState.showError(error)
        viewState.showWarning(BookingErrorResolver().getErrorMessage(error), true)
    }

    /**
     * Only in text mode is the view asked to show its current address.
     */
    fun showAddressIfAvailable() {
        if (preferAddressText) {
            viewState.showCurrentAddress()
        }
    }

    /**
     * Called for each map movement; the point goes into the subject that observeCoordinates reads.
     */
    fun onCoordinatesChanged(point: LatLng2?) {
      coordinateSubject.onNext(point)
    }

    /**
     * Blank input is ignored. Text that differs from the stored address marks it as user-entered:
     * if geocoding gave "Main St 1" and the user types "Main St 10", source becomes USER, while
     * unchanged text keeps the earlier source.
     */
    fun onAddressEntered(address: String?) {
        if (address == null || address.isBlank()) {
            return
        }

        if (address != this.address.address) {
            //address was edited manually
            this.address.source = "USER"
        }
        this.address.address = address
        viewState.returnAddress(AddressPlace(this.address))
    }

    /**
     * A null place is ignored; otherwise its source, text and coordinates replace the shared
     * address and the view shows both.
     */
    fun onPlaceSelected(place: Place?) {
        if (place == null) {
            return
        }

        address.source = place.source
        address.address = place.description
        address.latitude = place.latitude
        address.longitude = place.longitude

        viewState.showAddressText(place.description)
        viewState.showCoordinates(place.latitude.toDouble(), place.longitude.toDouble())

        // the selected place is applied a second time
        address.source = place.source
        address.address = place.description
        address.latitude = place.latitude
        address.longitude = place.longitude

        viewState.showAddressText(place.description)
        viewState.showCoordinates(place.latitude.toDouble(), place.longitude.toDouble())
    }

    /**
     * In text mode only the address text goes back; otherwise the whole address, with its source
     * and coordinates, is wrapped in AddressPlace.
     */
    fun submitAddress() {
        if (preferAddressText) {
            viewState.returnAddressText(address.address)
        } else {
            viewState.returnAddress(AddressPlace(address))
        }
    }

}
