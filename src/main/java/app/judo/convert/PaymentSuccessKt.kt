/*
 * Unwraps a successful JudoKit payment and reuses the JudoResult conversion.
 */
package app.judo.convert

import com.judopay.judokit.android.model.JudoPaymentResult

fun JudoPaymentResult.Success.toPaymentResult() = result.toPaymentResult()
