/*
 * Lists the commands a presenter uses to drive the add-credit-card form: resetting it, enabling
 * and showing fields, filling in card details, setting the card type from the card.io CardType,
 * showing errors and showing the loading state.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard

import com.valmelia.booking.lib.model.CreditCard

import app.booking.lib.core.mvp.BaseView

import io.card.payment.CardType

/**
 * Moxy strategies are not declared here, so any replay behaviour comes from BaseView or the
 * defaults.
 */
interface AddCreditCardView : BaseView {
    fun clearForm()
    fun setSaveButtonEnabled(enabled: Boolean)
    fun showCardNumberError(message: String)
    fun setCardNumberEnabled(enabled: Boolean)
    fun setLoading(loading: Boolean)
    fun showCreditCard(card: CreditCard)
    fun setCardholderName(name: String)
    fun setExpiryVisible(visible: Boolean)
    fun setExpiryDate(date: String)
    fun setCardNumber(cardNumber: String)
    fun setCvvEnabled(enabled: Boolean)
    fun setMaxCardLength(length: Int)
    fun setCardType(type: CardType)
    fun setScanEnabled(enabled: Boolean)
    fun setSecurityCodeVisible(visible: Boolean)
    fun setPostcodeVisible(visible: Boolean)
    fun setSaveCardChecked(checked: Boolean)
}
