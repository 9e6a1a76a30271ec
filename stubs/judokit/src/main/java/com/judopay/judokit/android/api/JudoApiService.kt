// Stand-in for JudoKit-Android (not served): the provider's REST calls.
package com.judopay.judokit.android.api

import com.judopay.judokit.android.api.model.request.TokenRequest
import com.judopay.judokit.android.api.model.response.JudoApiCallResult
import com.judopay.judokit.android.api.model.response.Receipt
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface JudoApiService {
    @POST("transactions/payments")
    fun tokenPayment(@Body request: TokenRequest): Call<JudoApiCallResult<Receipt>>

    @POST("transactions/preauths")
    fun tokenPreAuthPayment(@Body request: TokenRequest): Call<JudoApiCallResult<Receipt>>

    /**
     * Finishes a transaction that waited for 3-D Secure, with the issuer's answer (md, paRes).
     */
    @POST("transactions/{receiptId}/complete3ds")
    fun complete3dSecure(@Path("receiptId") receiptId: String, @Body answer: Map<String, String>): Call<JudoApiCallResult<Receipt>>
}
