/*
 * Contract for voiding a card pre-authorisation on a job's receipt, answering through an Rx
 * Observable.
 */
package app.booking.shared.payment

import java.math.BigDecimal
import rx.Observable

interface CardSecureProvider {

    /**
     * Emits null once the pre-authorisation is voided, else the reason it was not.
     */
    fun voidPreAuth(
        cardNumber: String?,
        jobId: Long?,
        receiptId: String?,
        receiptAmount: BigDecimal?,
        comment: String?
    ): Observable<String?>
}
