package com.valmelia.booking.lib.model

/**
 * A pre-authorisation void that failed and waits to be retried.
 */
data class MoneyBack(
    val receiptId: String?,
    val receiptAmount: String?,
    val cardNumber: String?,
    val jobId: Long?,
    var repeatCounts: Int,
    val comment: String?
)
