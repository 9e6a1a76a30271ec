/*
 * Declares the commands AirportTripPresenter sends to the airport transfer screen. Moxy's strategy
 * annotations decide which commands are replayed to a view that attaches again.
 */
package com.valmelia.booking.lib.ui.activities

import com.valmelia.booking.lib.model.Address
import com.valmelia.booking.lib.network.http.response.AirportTripType

import app.booking.lib.core.mvp.BaseView

import java.util.Date
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

/**
 * Under AddToEndSingleStrategy, only the last call of each command is kept and replayed, so a
 * recreated view gets back its labels, dates and selection.
 */
@StateStrategyType(AddToEndSingleStrategy::class)
interface AirportTripView : BaseView {
    fun showFlightNumber(flight: String)
    /**
     * OneExecutionStateStrategy runs this command once and never replays it, so the choice prompt
     * does not return after a rotation.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun showTransferOptions(title: String, fromAirportString: String, toAirportString: String)
    fun showCalendarDates(dates: List<String>)
    fun setContentVisible(visible: Boolean)
    fun setTransferLabel(string: String)
    fun setDateLabel(string: String)
    fun setAddressText(string: String)
    fun showLoading()
    fun hideLoading()
    fun selectCalendarDate(position: Int)
    /**
     * Navigation also runs only once, so the transfer details screen is not opened again when the
     * view reattaches.
     */
    @StateStrategyType(OneExecutionStateStrategy::class)
    fun openTransferDetails(flightNumber: String?, transferDate: Date, place: Address, type: AirportTripType, counterpartAirport: String)
}
