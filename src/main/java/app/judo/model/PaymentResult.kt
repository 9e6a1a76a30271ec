/*
 * Outcome of a payment or card registration, with receipt, amount and card.
 */
package app.judo.model

import java.math.BigDecimal

data class PaymentResult(
    val isSuccess: Boolean,
    val receiptId: String?,
    val amount: BigDecimal?,
    val cardDetails: CardDetails?,
    val consumerDetails: ConsumerDetails?
)
