/*
 * Builds a PaymentResult from a JudoKit result, where success means the result text is exactly
 * "Success". A missing card or consumer stays null.
 */
package app.judo.convert

import app.judo.model.PaymentResult
import com.judopay.judokit.android.model.JudoResult

fun JudoResult.toPaymentResult() = PaymentResult(
    result == "Success",
    receiptId,
    amount,
    cardDetails?.toCardDetails(),
    consumer?.toConsumerDetails()
)
