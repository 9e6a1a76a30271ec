/*
 * Contract for card operations. Registering a card runs through an activity result, paying and
 * pre-authorising report through callbacks, and voiding answers as an Rx Observable. The three
 * request codes tell the card-form results apart, and parseResult reads such a result's Intent. A
 * payment that needs verification hands its Required3ds to required3ds. The caller passes that
 * value on to handleRequired3ds, which then answers through its own onSuccess or onFailed.
 */
package app.booking.core.payment

import android.content.Intent
import androidx.fragment.app.DialogFragment
import app.booking.core.payment.model.PaymentParams
import app.booking.core.payment.model.Required3ds
import app.booking.core.payment.model.StartPaymentActivity
import app.booking.core.payment.model.CardFormResult
import app.booking.core.payment.model.VoidResult
import app.judo.model.PaymentResult
import com.valmelia.booking.payment.exceptions.PaymentException
import java.math.BigDecimal
import rx.Observable

/**
 * The card payment provider: registers cards, pays and pre-authorises with a card token, voids
 * receipts.
 */
interface PaymentGateway {
    fun parseResult(data: Intent?): CardFormResult?

    fun voidReceipt(receiptId: String?, externalId: Long?, tipMerchantId: String?, tipAmount: BigDecimal?, tipCurrency: String?): Observable<VoidResult>

    fun getRegisterRequestCode(): Int

    fun getPaymentRequestCode(): Int

    fun getPreAuthRequestCode(): Int

    fun executePayment(paymentParams: PaymentParams, required3ds: (Required3ds) -> Unit, onSuccess: (PaymentResult) -> Unit, onFailed: (PaymentException) -> Unit)

    fun executePreAuthPayment(paymentParams: PaymentParams, required3ds: (Required3ds) -> Unit, onSuccess: (PaymentResult) -> Unit, onFailed: (PaymentException) -> Unit)

    fun registerCard(startPaymentActivity: StartPaymentActivity, requestCode: Int)

    /**
     * The verification is a dialog the caller shows through [showDialogFragment].
     */
    fun handleRequired3ds(required3ds: Required3ds, showDialogFragment: (DialogFragment) -> Unit, onSuccess: (PaymentResult) -> Unit, onFailed: (PaymentException) -> Unit)
}
