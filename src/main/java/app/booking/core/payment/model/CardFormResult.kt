package app.booking.core.payment.model

import app.judo.model.PaymentResult

/**
 * The outcome of the provider's card form: the result, the provider's result word and message.
 */
class CardFormResult(val result: PaymentResult, val resultText: String?, val message: String?)
