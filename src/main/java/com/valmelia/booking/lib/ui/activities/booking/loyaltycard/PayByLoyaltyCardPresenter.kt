/*
 * Holds the card, total price and entered amount for the loyalty-card payment screen and decides
 * what the view shows or returns. initialize must run before any other call, since loyaltyCard and
 * formatUtilities are lateinit. An entered amount is parsed and checked against the card and the
 * price, then either returned or turned into an error message.
 */
package com.valmelia.booking.lib.ui.activities.booking.loyaltycard

import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.exception.ValidationException
import com.valmelia.booking.lib.model.LoyaltyCard
import com.valmelia.booking.lib.utils.resources.ResourceStrings
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import java.text.ParseException

@InjectViewState
class PayByLoyaltyCardPresenter : MvpPresenter<PayByLoyaltyCardView>() {
    lateinit var loyaltyCard: LoyaltyCard
    private var totalPrice = 0.0
    private var amount = 0.0
    lateinit var formatUtilities: ResourceStrings

    fun initialize(loyaltyCard: LoyaltyCard, amount: Double, totalPrice: Double, formatUtilities: ResourceStrings) {
        this.loyaltyCard = loyaltyCard
        this.amount = amount
        this.totalPrice = totalPrice
        this.formatUtilities = formatUtilities

        // Zero means no amount was given, so the field is left empty rather than showing a
        // formatted zero.
        if (amount == 0.0) {
            viewState.clearAmountField()
        } else {
            viewState.showAmount(formatUtilities.formatCurrencyWithoutSymbol(amount))
        }

        viewState.showBalance(formatUtilities.formatCurrency(loyaltyCard.balance))
    }

    fun skipPayment() {
        viewState.returnResult(0.0)
    }

    /**
     * The parsed value is stored before validation, so a rejected amount stays in amount. A format
     * error and each rule failure both go to showError, and the screen stays open.
     */
    fun onAmountEntered(text: String) {
        try {
            this.amount = ResourceStrings.getCurrencyFromString(text).toDouble()
            validateAmount()
            viewState.returnResult(this.amount)
        }
        catch (ex: ParseException) {
            viewState.showError(ValidationException(ResourceStrings.getString(R.string.error_currency_format)))
        } catch (ex: ValidationException) {
            viewState.showError(ex)
        }
    }

    fun onInfoRequested() {
        viewState.openLoyaltyCardInfo(loyaltyCard)
    }

    /**
     * Done is enabled only for non-blank text; parsing waits until submit.
     */
    fun onAmountTextChanged(text: String) {
        viewState.setDoneEnabled(!text.isBlank())
    }

    /**
     * Checks run in the order balance, minimum, total, and the first failure wins: with balance
     * 50, minimum 5 and price 30, an amount of 60 fails the balance check, 2 fails the minimum and
     * 40 fails only the total.
     */
    private fun validateAmount() {
        if (amount > loyaltyCard.balance) {
            throw ValidationException(ResourceStrings.getString(R.string.balance_lower_than_amount))
        }
        if (amount < loyaltyCard.minimumPayment) {
            throw ValidationException(ResourceStrings.getString(R.string.error_loyalty_card_amount_less_than_minimum))
        }
        if (amount > totalPrice) {
            throw ValidationException(ResourceStrings.getString(R.string.amount_more_than_total))
        }
    }
}
