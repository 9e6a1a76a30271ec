/*
 * Commands sent to the loyalty-card payment screen. It gets the balance and the amount as
 * ready-formatted currency text, the Done state and errors, and it hands back the chosen amount as
 * a Double.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.arellomobile.mvp.MvpView
import com.valmelia.booking.lib.exception.BookingException
import com.valmelia.booking.lib.model.LoyaltyCard

/**
 * The screen that asks how much of the fare the loyalty card pays.
 */
interface PayByLoyaltyCardView : MvpView {
    fun openLoyaltyCardInfo(loyaltyCard: LoyaltyCard)
    fun showBalance(formatCurrency: String)
    fun showAmount(formatCurrency: String)
    fun clearAmountField()
    fun returnResult(amount: Double)
    fun showError(bookingException: BookingException)
    fun setDoneEnabled(enabled: Boolean)
}
