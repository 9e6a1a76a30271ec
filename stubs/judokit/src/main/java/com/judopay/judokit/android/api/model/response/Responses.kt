// Stand-in for JudoKit-Android (not served): the provider's answers.
package com.judopay.judokit.android.api.model.response

import android.content.res.Resources
import com.judopay.judokit.android.model.JudoError
import com.judopay.judokit.android.model.JudoPaymentResult
import com.judopay.judokit.android.model.JudoResult
import com.judopay.judokit.android.ui.cardverification.CardVerificationModel
import java.math.BigDecimal

class CardToken(val lastFour: String?, val token: String?, val type: Int, val endDate: String?)

class Consumer(val consumerToken: String?)

sealed class JudoApiCallResult<out T> {
    class Success<T>(val data: T?) : JudoApiCallResult<T>()
    class Failure(val message: String?) : JudoApiCallResult<Nothing>()
}

/**
 * A transaction; one that waits for 3-D Secure has the issuer's page (acsUrl) and its md.
 */
class Receipt(
    val receiptId: String?,
    val result: String?,
    val message: String?,
    val amount: BigDecimal?,
    val cardDetails: CardToken?,
    val consumer: Consumer?,
    val acsUrl: String?,
    val md: String?,
    val paReq: String?
) {
    fun is3dSecureRequired() = acsUrl != null && md != null
}

fun Receipt.toCardVerificationModel() = CardVerificationModel(receiptId!!, acsUrl!!, md!!, paReq)

/**
 * The resources argument is ignored here; JudoKit uses it for its error texts.
 */
@Suppress("UNUSED_PARAMETER")
fun JudoApiCallResult<Receipt>.toJudoPaymentResult(resources: Resources): JudoPaymentResult = when (this) {
    is JudoApiCallResult.Success -> if (data?.result == "Success") {
        JudoPaymentResult.Success(JudoResult(data.result, data.receiptId, data.amount, data.cardDetails, data.consumer, data.message))
    } else {
        JudoPaymentResult.Error(JudoError(data?.message ?: data?.result))
    }
    is JudoApiCallResult.Failure -> JudoPaymentResult.Error(JudoError(message))
}
