/*
 * An exception carrying an optional message and cause. detailsMessage returns the message, and
 * throwable is also passed on as the cause.
 */
package com.valmelia.booking.payment.exceptions

/**
 * A failed payment: the provider's message, or the error that stopped the call.
 */
class PaymentException(message: String? = null, val throwable: Throwable? = null) : Exception(message, throwable) {
    val detailsMessage: String?
        get() = message
}
