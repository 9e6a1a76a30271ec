/*
 * Contract for voiding a receipt, with optional tip details, that emits a VoidResult through an Rx
 * Observable.
 */
package app.booking.core.payment.model

import java.math.BigDecimal
import rx.Observable

interface VoidClient {
    fun voidReceipt(receiptId: String?, externalId: Long?, tipMerchantId: String?, tipAmount: BigDecimal?, tipCurrency: String?): Observable<VoidResult>
}

/**
 * The voided receipt and the amount given back, tip included.
 */
class VoidResult(val receiptId: String?, val amount: BigDecimal?)
