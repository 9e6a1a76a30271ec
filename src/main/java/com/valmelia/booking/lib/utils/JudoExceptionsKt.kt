/*
 * Turns a PaymentException into a JudoException, preferring its detail message, then its
 * throwable, and finally one shared generic error instance. Also exposes a PaymentResult's success
 * flag as a function.
 */
package com.valmelia.booking.lib.utils

import com.valmelia.booking.lib.exception.JudoException
import com.valmelia.booking.payment.exceptions.PaymentException
import app.judo.model.PaymentResult

val defaultException = JudoException("Sorry, we were unable to process your payment. Please check your details and try again")

fun PaymentException.toJudoException() = detailsMessage?.let { JudoException(it) }
        ?: throwable?.let { JudoException(it) }
        ?: defaultException

fun PaymentResult.isSuccessful() = isSuccess
