/*
 * Voids card pre-authorisations through CardSecureProvider and keeps a MoneyBack record in the
 * database for each void that does not come back as null. The PaymentResult overload only unpacks
 * its fields into the general overload. Later, loadAndSend resends every stored record and,
 * depending on the outcome, either deletes the record or lowers its repeat counter.
 */
package com.valmelia.booking.lib.services

import com.google.inject.Inject
import com.valmelia.booking.lib.model.MoneyBack
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper
import com.valmelia.booking.lib.store.database.MoneyBackDao
import app.booking.shared.payment.CardSecureProvider
import app.judo.model.PaymentResult
import java.math.BigDecimal
import rx.Observable
import rx.schedulers.Schedulers

class MoneyBackServiceImpl @Inject constructor(
    private val bookingDataBaseHelper: BookingDatabaseHelper,
    private val cardSecureProvider: CardSecureProvider
) : MoneyBackService {

    /**
     * Lazy, so the database helper is asked for the DAO only on first use.
     */
    private val dao: MoneyBackDao by lazy { bookingDataBaseHelper.moneyBackDao }

    override fun preAuthVoid(
        paymentSuccess: PaymentResult,
        jobId: Long?,
        voidType: PreAuthVoidType
    ): Observable<Unit> {
        // The card number is null when the result has no card details; the void type's value
        // becomes the stored comment.
        return preAuthVoid(
            cardNumber = paymentSuccess.cardDetails?.cardNumber,
            jobId = jobId,
            receiptId = paymentSuccess.receiptId,
            receiptAmount = paymentSuccess.amount,
            comment = voidType.value
        )
    }

    override fun preAuthVoid(
        cardNumber: String?,
        jobId: Long?,
        receiptId: String?,
        receiptAmount: BigDecimal?,
        comment: String?
    ): Observable<Unit> {
        return cardSecureProvider.voidPreAuth(
            cardNumber = cardNumber,
            jobId = jobId,
            receiptId = receiptId,
            receiptAmount = receiptAmount,
            comment = comment
        ).flatMap {
            // A null provider result counts as done and emits Unit without touching the database;
            // any other result is saved with MaxRepeat tries for loadAndSend, and map { } turns
            // the DAO result into Unit.
            if (it == null) Observable.just(Unit)
            else dao.createMoneyBack(
                MoneyBack(
                    receiptId = receiptId,
                    receiptAmount = receiptAmount?.toPlainString(),
                    cardNumber = cardNumber,
                    jobId = jobId,
                    repeatCounts = MaxRepeat,
                    comment = comment
                )
            ).map { }
        }
            .onErrorResumeNext {
                // A provider error also ends in a stored record, so the caller sees success unless
                // saving fails, in which case that error propagates.
                dao.createMoneyBack(
                    MoneyBack(
                        receiptId = receiptId,
                        receiptAmount = receiptAmount?.toPlainString(),
                        cardNumber = cardNumber,
                        jobId = jobId,
                        repeatCounts = MaxRepeat,
                        comment = comment
                    )
                ).map { }
            }
    }

    // Retries the stored voids; an entry is dropped on success or when its repeat counter runs out
    override fun loadAndSend() {
        // Runs on the io scheduler with empty callbacks, so load or save errors are dropped and
        // nothing reaches the caller.
        dao
            .allMoneyBack
            .flatMap {
                // Splits the loaded list into single records so that each one is voided on its
                // own.
                Observable.from(it)
            }
            .flatMap {
                cardSecureProvider.voidPreAuth(
                    cardNumber = it.cardNumber,
                    jobId = it.jobId,
                    receiptId = it.receiptId,
                    receiptAmount = it.receiptAmount?.toBigDecimal(),
                    comment = it.comment
                )
                    .flatMap { result ->
                        if (result == null) {
                            // A null result means the void went through, so the record is removed
                            // whatever its counter.
                            dao.deleteMoneyBackById(it.receiptId).map { }
                        } else {
                            // With MaxRepeat 3, the first failed retry stores 2 and the second
                            // stores 1; the third sees 1 - 1 = 0 and deletes, so a record gets
                            // three retries.
                            if (it.repeatCounts - 1 > 0) {
                                it.repeatCounts--
                                dao.updateMoneyBack(it)
                            } else {
                                dao.deleteMoneyBackById(it.receiptId).map { }
                            }
                        }
                    }
                    .onErrorResumeNext { _ ->
                        if (it.repeatCounts - 1 > 0) {
                            it.repeatCounts--
                            dao.updateMoneyBack(it)
                        } else {
                            dao.deleteMoneyBackById(it.receiptId).map { }
                        }
                    }
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { },
                { }
            )
    }

    companion object {
        private const val MaxRepeat = 3
    }
}
