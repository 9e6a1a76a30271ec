/*
 * Checks the Kotlin converters between JudoKit results and the app's payment model. A result whose
 * status reads exactly "Success" maps field by field: the card token becomes card details and the
 * consumer becomes consumer details, whether the result is passed bare or wrapped in
 * JudoPaymentResult.Success. A payment exception becomes a Judo exception built from its message,
 * otherwise from its cause, otherwise the shared default instance.
 */
package app.judo.convert

import app.judo.model.CardDetails
import app.judo.model.ConsumerDetails
import app.judo.model.PaymentResult
import com.judopay.judokit.android.api.model.response.CardToken
import com.judopay.judokit.android.api.model.response.Consumer
import com.judopay.judokit.android.model.JudoPaymentResult
import com.judopay.judokit.android.model.JudoResult
import com.valmelia.booking.lib.utils.defaultException
import com.valmelia.booking.lib.utils.toJudoException
import com.valmelia.booking.payment.exceptions.PaymentException
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ConvertersTest {

    @Test
    fun judoResultsBecomeTheAppsPaymentResults() {
        val registered = JudoResult("Success", "R1", "12.50".toBigDecimal(), CardToken("3436", "tok", 1, "1230"), Consumer("cons"), null)
        val expected = PaymentResult(true, "R1", "12.50".toBigDecimal(), CardDetails("3436", "tok", 1, "1230"), ConsumerDetails("cons"))
        assertEquals(expected, registered.toPaymentResult())
        assertEquals(expected, JudoPaymentResult.Success(registered).toPaymentResult())
        // The status match is case-sensitive, so "success" in lower case gives a failed result,
        // and the null receipt, amount, card and consumer carry through as nulls.
        assertEquals(PaymentResult(false, null, null, null, null), JudoResult("success", null, null, null, null, "lower case").toPaymentResult())
    }

    @Test
    fun paymentErrorsBecomeJudoExceptionsByDetailsThenCauseThenDefault() {
        assertEquals("Declined", PaymentException(message = "Declined").toJudoException().customErrorMessage)
        val cause = IOException("timeout")
        assertSame(cause, PaymentException(throwable = cause).toJudoException().cause)
        assertSame(defaultException, PaymentException().toJudoException())
    }
}
