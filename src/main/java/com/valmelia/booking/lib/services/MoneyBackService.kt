/*
 * Contract for voiding card pre-authorisations, either from raw fields or from a PaymentResult
 * plus a void type, and for resending stored voids through loadAndSend, which returns nothing.
 */
package com.valmelia.booking.lib.services

import app.judo.model.PaymentResult
import java.math.BigDecimal
import rx.Observable

interface MoneyBackService {
    fun preAuthVoid(
        cardNumber: String?,
        jobId: Long?,
        receiptId: String?,
        receiptAmount: BigDecimal?,
        comment: String?
    ): Observable<Unit>

    fun preAuthVoid(
        paymentSuccess: PaymentResult,
        jobId: Long? = null,
        voidType: PreAuthVoidType,
    ) : Observable<Unit>

    fun loadAndSend()
}
