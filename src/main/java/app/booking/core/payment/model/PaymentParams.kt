/*
 * Inputs of one card payment; the token and address may be null.
 */
package app.booking.core.payment.model

data class PaymentParams(
    val amount: Double,
    val consumerReference: String,
    val cardToken: String?,
    val addressLine1: String?
)
