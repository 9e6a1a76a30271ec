// Stand-in for JudoKit-Android (not served): 3-D Secure v1 verification of a card payment.
package com.judopay.judokit.android.ui.cardverification

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.judopay.judokit.android.api.JudoApiService
import com.judopay.judokit.android.api.model.response.JudoApiCallResult
import com.judopay.judokit.android.api.model.response.Receipt
import com.judopay.judokit.android.api.model.response.toJudoPaymentResult
import com.judopay.judokit.android.model.JudoError
import com.judopay.judokit.android.model.JudoPaymentResult
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CardVerificationModel(val receiptId: String, val acsUrl: String, val md: String, val paReq: String?)

interface ThreeDSOneCompletionCallback {
    fun onSuccess(success: JudoPaymentResult)
    fun onFailure(error: JudoPaymentResult)
}

/**
 * The card issuer's check: the card holder confirms the payment or cancels it; the transaction is
 * then finished with the provider and its outcome reported.
 */
class ThreeDSOneCardVerificationDialogFragment(
    private val cardVerificationModel: CardVerificationModel,
    private val service: JudoApiService,
    private val callback: ThreeDSOneCompletionCallback
) : DialogFragment() {

    /**
     * Unlike JudoKit, which shows the issuer's page at acsUrl in a web view, this stub only asks
     * Confirm or Cancel and never loads acsUrl or paReq.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle("3-D Secure")
        .setMessage("Confirm this payment with your card issuer")
        .setPositiveButton("Confirm") { _, _ -> complete() }
        .setNegativeButton("Cancel") { _, _ -> callback.onFailure(JudoPaymentResult.UserCancelled()) }
        .create()

    private fun complete() {
        val resources = requireContext().applicationContext.resources
        // paRes is always the fixed value Y here, rather than the answer the issuer's page
        // returns.
        service.complete3dSecure(cardVerificationModel.receiptId, mapOf("md" to cardVerificationModel.md, "paRes" to "Y"))
            .enqueue(object : Callback<JudoApiCallResult<Receipt>> {
                override fun onResponse(call: Call<JudoApiCallResult<Receipt>>, response: Response<JudoApiCallResult<Receipt>>) {
                    val result = (response.body() ?: JudoApiCallResult.Failure(response.message())).toJudoPaymentResult(resources)
                    if (result is JudoPaymentResult.Success) callback.onSuccess(result) else callback.onFailure(result)
                }

                override fun onFailure(call: Call<JudoApiCallResult<Receipt>>, t: Throwable) {
                    callback.onFailure(JudoPaymentResult.Error(JudoError(t.message)))
                }
            })
    }
}
