/*
 * Fetches flight details by flight number through WsClient and turns the returned airport trips
 * into commands on the view. setup must run first, because it assigns wsClient and the date to
 * preselect, and then starts the request. One trip is shown at once. Several trips make the view
 * offer a choice, and the user's pick comes back through selectArrivalTrip or selectDepartureTrip,
 * both of which end in populateViews. onDateSelected relies on the airportTrip and calendars that
 * populateViews filled in, so it only works after a trip has been shown.
 */
package com.valmelia.booking.lib.ui.activities

import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.network.WsClient
import com.valmelia.booking.lib.network.http.response.AirportTrip
import com.valmelia.booking.lib.network.http.response.AirportTripType
import com.valmelia.booking.lib.network.http.response.FlightResponse
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDateUtils
import com.valmelia.booking.lib.utils.RxUtils
import com.valmelia.booking.lib.utils.resources.ResourceStrings
import com.valmelia.booking.lib.utils.format.FormatterFactory

import com.valmelia.booking.lib.R
import com.arellomobile.mvp.MvpPresenter

import java.util.Calendar
import java.util.Date

import org.apache.commons.lang3.StringUtils

import rx.Notification
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@com.arellomobile.mvp.InjectViewState
class AirportTripPresenter : MvpPresenter<AirportTripView>() {
    /**
     * The trip being shown. It is lateinit, so calling onDateSelected before any trip is chosen
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var airportTrip: AirportTrip
    /**
     * Replaced by every successful response. The select methods throw if they run before the first
     * response arrives.
     */
    private lateinit var trips: List<AirportTrip>
    /**
     * Kept in the same order as airportTrip.dates, so a position in the view's date list indexes
     * straight into this list.
     */
    private lateinit var calendars: List<Calendar>
    /**
     * Compared with exact Date equality to preselect a calendar entry, so a time that differs by
     * even a millisecond matches nothing.
     */
    private var selectedDate: Date? = null
    /**
     * Held so that a newer request or onDestroy can cancel the pending one.
     */
    private var flightSubscription: Subscription? = null
    private lateinit var wsClient: WsClient
    private val dateFormatter = FormatterFactory.getInstance().getFormatter()

    private fun handleFlightError(throwable: Throwable) {
        viewState.showError(BookingException(throwable))
    }

    private fun handleFlightResponse(flight: String, flightResponse: FlightResponse) {
        trips = flightResponse.trips

        when (trips.size) {
            // An empty trip list is reported as an error with no cause.
            0 -> viewState.showError(BookingException())
            1 -> {
                // Exactly one trip: show it directly
                airportTrip = trips[0]
                populateViews()
            }
            else -> {
                // Several trips: let the user pick the direction
                viewState.showTransferOptions(
                    ResourceStrings.format(R.string.select_transfer_for, flight),
                    ResourceStrings.getString(R.string.from_airport),
                    ResourceStrings.getString(R.string.to_airport))
            }
        }
    }

    /**
     * doOnEach calls this for the value, the error and the completion alike, so the spinner is
     * hidden whether the request succeeds or fails.
     */
    private fun hideLoading(notificationEvent: Notification<*>) {
        viewState.hideLoading()
    }

    private fun showLoading() {
        viewState.showLoading()
    }

    private fun populateViews() {
        // Each trip date is converted through FlightDateUtils.toCalendar, and the order is kept so
        // that index i in the UI is calendars[i].
        calendars = airportTrip.dates.map { it.date }.map { FlightDateUtils.toCalendar(it) }
        viewState.showCalendarDates(calendars.map { dateFormatter.formatDate(it.time, false, true) })
        // ARRIVAL gets the "transfer from" label, and every other type gets "transfer to". The
        // date label below follows the same split.
        viewState.setTransferLabel(if (airportTrip.type == AirportTripType.ARRIVAL) ResourceStrings.getString(R.string.transfer_from) else ResourceStrings.getString(R.string.transfer_to))
        viewState.setDateLabel(if (airportTrip.type == AirportTripType.ARRIVAL) ResourceStrings.getString(R.string.scheduled_date_and_time) else ResourceStrings.getString(R.string.select_the_date_of_your_flight))
        viewState.setAddressText(airportTrip.meetingPlace.formattedAddress)
        viewState.setContentVisible(true)

        // This gives -1 when selectedDate is null or matches nothing, and the view receives that
        // -1 as it is. If selectedDate equals the second calendar's time, the result is 1.
        val dateIndex = calendars.indexOfFirst { it.time == selectedDate }
        viewState.selectCalendarDate(dateIndex)
    }

    fun setup(wsClient: WsClient, flightNumber: String, date: Date?) {
        this.wsClient = wsClient
        selectedDate = date
        viewState.showFlightNumber(flightNumber)

        // With a blank flight number no request is made, so trips stays uninitialized.
        if (StringUtils.isNotBlank(flightNumber)) {
            loadFlightDetails(flightNumber)
        }
    }

    fun selectArrivalTrip() {
        // If no trip has this type, the call does nothing and the current view stays as it is.
        trips.firstOrNull { it.type == AirportTripType.ARRIVAL }?.also {
            airportTrip = it
            populateViews()
        }
    }

    fun selectDepartureTrip() {
        trips.firstOrNull { it.type == AirportTripType.DEPARTURE }?.also {
            airportTrip = it
            populateViews()
        }
    }

    fun loadFlightDetails(flight: String) {
        // Cancelling first means only the latest flight's response reaches the view.
        RxUtils.unsubscribe(flightSubscription)
        // The request runs on the io scheduler, and its results are delivered on the Android main
        // thread, where the view is touched.
        flightSubscription = wsClient.flightDetails(flight)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { showLoading() }
            .doOnEach { hideLoading(it) }
            .subscribe({ handleFlightResponse(flight, it) }, { handleFlightError(it) })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancelling here stops a late response from calling into a destroyed presenter.
        RxUtils.unsubscribe(flightSubscription)
    }

    fun onDateSelected(position: Int, flightNumber: String) {
        // position must be a valid index into calendars, or this throws IndexOutOfBoundsException.
        viewState.openTransferDetails(flightNumber, calendars[position].time, airportTrip.meetingPlace, airportTrip.type, airportTrip.counterpartAirport)
    }
}
