/*
 * Implements PaymentGateway on top of the JudoKit SDK. Card registration builds a REGISTER_CARD
 * configuration once, caches it in judo and launches JudoActivity. parseResult later reads the
 * JudoResult from the returned Intent. Payments and pre-authorisations skip the UI: each call
 * builds a fresh configuration, sends a token request asynchronously and routes the answer to
 * success, failure or a 3-D Secure handler. handleRequired3ds shows the verification dialog and
 * feeds its outcome back through the same handleResult mapping. Amounts are always sent in GBP.
 */
package com.valmelia.booking.payment.providers

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.DialogFragment
import com.google.inject.Inject
import com.judopay.judokit.android.Judo
import com.judopay.judokit.android.JudoActivity
import com.judopay.judokit.android.api.JudoApiService
import com.judopay.judokit.android.api.factory.JudoApiServiceFactory
import com.judopay.judokit.android.api.model.Authorization
import com.judopay.judokit.android.api.model.BasicAuthorization
import com.judopay.judokit.android.api.model.request.Address
import com.judopay.judokit.android.api.model.request.TokenRequest
import com.judopay.judokit.android.api.model.response.JudoApiCallResult
import com.judopay.judokit.android.api.model.response.Receipt
import com.judopay.judokit.android.api.model.response.toCardVerificationModel
import com.judopay.judokit.android.api.model.response.toJudoPaymentResult
import com.judopay.judokit.android.model.Amount
import com.judopay.judokit.android.model.CardNetwork
import com.judopay.judokit.android.model.Currency
import com.judopay.judokit.android.model.JudoPaymentResult
import com.judopay.judokit.android.model.JudoResult
import com.judopay.judokit.android.model.NetworkTimeout
import com.judopay.judokit.android.model.PaymentWidgetType
import com.judopay.judokit.android.model.Reference
import com.judopay.judokit.android.model.UiConfiguration
import com.judopay.judokit.android.ui.cardverification.ThreeDSOneCardVerificationDialogFragment
import com.judopay.judokit.android.ui.cardverification.ThreeDSOneCompletionCallback
import com.valmelia.booking.payment.exceptions.PaymentException
import app.booking.core.payment.PaymentGateway
import app.judo.convert.toPaymentResult
import app.booking.core.payment.model.PaymentParams
import app.judo.model.PaymentResult
import app.booking.core.payment.model.PropertiesProvider
import app.booking.core.payment.model.Required3ds
import app.booking.core.payment.model.StartPaymentActivity
import app.booking.core.payment.model.CardFormResult
import app.booking.core.payment.model.ThreeDSRequired
import app.booking.core.payment.model.VoidClient
import app.booking.core.payment.model.VoidResult
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KFunction2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import rx.Observable

@Suppress("TooGenericExceptionCaught")
class PaymentProvider @Inject constructor(
        private val context: Context,
        private val propertiesProvider: PropertiesProvider,
        private val voidClient: VoidClient
) : PaymentGateway {

    /**
     * Setting minimum and maximum fraction digits to 2 forces exactly two decimals, and ENGLISH
     * symbols keep '.' as the separator whatever the device locale. For example, 12.5 becomes
     * "12.50" and 3 becomes "3.00".
     */
    private val amountFormat = DecimalFormat("#0.##", DecimalFormatSymbols(Locale.ENGLISH)).apply {
        maximumFractionDigits = 2
        minimumFractionDigits = 2
    }
    /**
     * Used only in the registration configuration, where nothing is charged.
     */
    private val defaultAmount = Amount.Builder()
            .setAmount("")
            .setCurrency(Currency.GBP)
            .build()

    /**
     * Applied only to the payment and pre-auth configurations built in buildJudo. Registration
     * uses the SDK's own timeouts.
     */
    private val networkTimeout = NetworkTimeout.Builder()
            .setConnectTimeout(15)
            .setReadTimeout(180)
            .setWriteTimeout(30)
            .build()

    /**
     * Registration configuration, built on the first registerCard call and reused afterwards.
     * Later changes to propertiesProvider values therefore do not reach it.
     */
    private var judo: Judo? = null

    /**
     * Returns null when the Intent is null or carries no result extra. Otherwise it keeps both the
     * converted result and the raw result code and message.
     */
    override fun parseResult(data: Intent?): CardFormResult? {
        val judoResult = data?.getParcelableExtra<JudoResult>(getResultExtraKey())

        return judoResult?.let {
            val result = judoResult.toPaymentResult()
            CardFormResult(result, judoResult.result, judoResult.message)
        }
    }

    /**
     * Delegates entirely to voidClient. No Judo configuration is involved.
     */
    override fun voidReceipt(
        receiptId: String?,
        externalId: Long?,
        tipMerchantId: String?,
        tipAmount: BigDecimal?,
        tipCurrency: String?
    ): Observable<VoidResult> {
        return voidClient.voidReceipt(receiptId, externalId, tipMerchantId, tipAmount, tipCurrency)
    }

    /**
     * These codes tell the caller's activity results apart, so they must stay distinct from each
     * other.
     */
    override fun getRegisterRequestCode() = 2

    override fun getPaymentRequestCode() = 4

    override fun getPreAuthRequestCode() = 11

    override fun executePayment(
        paymentParams: PaymentParams,
        required3ds: Function1<Required3ds, Unit>,
        onSuccess: Function1<PaymentResult, Unit>,
        onFailed: Function1<PaymentException, Unit>
    ) {
        // Card payment: a CARD_PAYMENT configuration paired with the tokenPayment endpoint.
        executePayment(buildCardPaymentJudo(paymentParams), paymentParams, required3ds, onSuccess, onFailed, JudoApiService::tokenPayment)
    }

    override fun executePreAuthPayment(
        paymentParams: PaymentParams,
        required3ds: Function1<Required3ds, Unit>,
        onSuccess: Function1<PaymentResult, Unit>,
        onFailed: Function1<PaymentException, Unit>
    ) {
        // Same flow as executePayment, but with a PRE_AUTH configuration and the
        // tokenPreAuthPayment endpoint.
        executePayment(buildPreAuthJudo(paymentParams), paymentParams, required3ds, onSuccess, onFailed, JudoApiService::tokenPreAuthPayment)
    }

    /**
     * Launches the SDK's card form. The outcome arrives in the caller's activity result under
     * requestCode and is read with parseResult.
     */
    override fun registerCard(startPaymentActivity: StartPaymentActivity, requestCode: Int) {
        if (judo == null) {
            val supportedCardNetworks = arrayOf(
                    CardNetwork.AMEX, CardNetwork.MASTERCARD, CardNetwork.VISA,
                    CardNetwork.DISCOVER, CardNetwork.DINERS_CLUB, CardNetwork.JCB,
                    CardNetwork.CHINA_UNION_PAY
            )

            judo = Judo.Builder(PaymentWidgetType.REGISTER_CARD)
                    .setIsSandboxed(propertiesProvider.isSandbox)
                    .setJudoId(propertiesProvider.registerId.replace("-", ""))
                    .setAmount(defaultAmount)
                    .setAuthorization(buildRegisterAuthorization())
                    .setReference(buildReference(propertiesProvider.paymentConsumerReference))
                    .setUiConfiguration(buildUiConfiguration())
                    .setSupportedCardNetworks(supportedCardNetworks)
                    .build()
        }

        val intent = Intent(context, JudoActivity::class.java)
        // JudoActivity reads its configuration from this extra key.
        intent.putExtra("com.judopay.judokit.android.options", judo)
        startPaymentActivity.startActivityForResult(intent, requestCode)
    }

    @Suppress("CheckResult")
    override fun handleRequired3ds(
        required3ds: Required3ds,
        showDialogFragment: Function1<DialogFragment, Unit>,
        onSuccess: Function1<PaymentResult, Unit>,
        onFailed: Function1<PaymentException, Unit>
    ) {
        // Only ThreeDSRequired carries the verification model and API service that the dialog
        // needs. Any other Required3ds ends in onFailed.
        if (required3ds is ThreeDSRequired) {
            val callback = object : ThreeDSOneCompletionCallback {
                override fun onSuccess(success: JudoPaymentResult) {
                    handleResult(success, onSuccess, onFailed)
                }

                override fun onFailure(error: JudoPaymentResult) {
                    // Failures also go through handleResult, so an Error or a user cancellation
                    // reaches onFailed with the SDK's message.
                    handleResult(error, onSuccess, onFailed)
                }
            }

            val fragment = ThreeDSOneCardVerificationDialogFragment(
                    required3ds.cardVerificationModel,
                    required3ds.judoApiService,
                    callback
            )
            // The caller decides how and where the dialog is shown.
            showDialogFragment.invoke(fragment)
        } else {
            onFailed.invoke(PaymentException("No Judo"))
        }
    }

    /**
     * Shared core of both payment kinds: build the API service from the per-call configuration,
     * format the amount, send a card-token request and dispatch the reply. The handlers are called
     * from Retrofit's callbacks, not before this method returns.
     */
    private fun executePayment(
        judo: Judo,
        params: PaymentParams,
        required3dsHandler: (Required3ds) -> Unit,
        successHandler: (PaymentResult) -> Unit,
        failHandler: (PaymentException) -> Unit,
        request: KFunction2<JudoApiService, TokenRequest, Call<JudoApiCallResult<Receipt>>>
    ) {
        // Built from this call's configuration, so its credentials, sandbox flag and timeouts
        // apply. The same service is later passed on for 3-D Secure.
        val apiService = createApiService(judo)
        val amount = formatAmount(params.amount)

        // Each call gets a new random payment reference, so a retry is sent as a separate payment
        // reference. Only the first address line is sent.
        val tokenRequest = TokenRequest.Builder()
                .setJudoId(judo.judoId)
                .setAmount(amount)
                .setCurrency(Currency.GBP.name)
                .setYourConsumerReference(params.consumerReference)
                .setYourPaymentReference(UUID.randomUUID().toString())
                .setCardToken(params.cardToken)
                .setAddress(
                    Address.Builder()
                            .setLine1(params.addressLine1)
                            .build()
                )
                .build()

        request(apiService, tokenRequest).enqueue(object : Callback<JudoApiCallResult<Receipt>> {
            // Transport failures carry the throwable, which toJudoException uses when no detail
            // message is present.
            override fun onFailure(call: Call<JudoApiCallResult<Receipt>>, t: Throwable) {
                Log.d("JUDOTEST", "OPLATA UPALA(((", t)
                failHandler.invoke(PaymentException(throwable = t))
            }

            override fun onResponse(
                call: Call<JudoApiCallResult<Receipt>>,
                response: Response<JudoApiCallResult<Receipt>>
            ) {
                // The body is null for unsuccessful HTTP replies, which the null branch below
                // handles.
                val result = response.body()

                when (result) {
                    is JudoApiCallResult.Success -> {
                        // When 3-D Secure is required, nothing is settled yet. The caller gets the
                        // model and the same API service to pass to handleRequired3ds.
                        if (result.data?.is3dSecureRequired() == true) {
                            required3dsHandler.invoke(ThreeDSRequired(apiService, result.data!!.toCardVerificationModel()))
                        } else {
                            // Resources are passed so the SDK can build its result messages.
                            handleResult(result.toJudoPaymentResult(context.resources), successHandler, failHandler)
                        }
                    }

                    is JudoApiCallResult.Failure -> {
                        handleResult(result.toJudoPaymentResult(context.resources), successHandler, failHandler)
                    }

                    // An error answer has no body.
                    null -> failHandler.invoke(PaymentException(message = response.message()))
                }
            }
        })
    }

    /**
     * Maps an SDK result to the caller's handlers. Error and UserCancelled both become a
     * PaymentException holding the SDK error's message.
     */
    private fun handleResult(paymentResult: JudoPaymentResult, successHandler: (PaymentResult) -> Unit, failHandler: (PaymentException) -> Unit) {
        when (paymentResult) {
            is JudoPaymentResult.Success -> {
                successHandler.invoke(paymentResult.toPaymentResult())
            }

            is JudoPaymentResult.Error -> {
                failHandler.invoke(PaymentException(message = paymentResult.error.message))
            }

            is JudoPaymentResult.UserCancelled -> {
                failHandler.invoke(PaymentException(message = paymentResult.error.message))
            }
        }

    }

    /**
     * parseResult reads the SDK's result from the returned Intent under this key.
     */
    fun getResultExtraKey() = "com.judopay.judokit.android.result"

    /**
     * Payment credentials. Registration uses a separate token and secret from
     * buildRegisterAuthorization.
     */
    private fun buildAuthorization(): Authorization = BasicAuthorization.Builder()
            .setApiToken(propertiesProvider.paymentToken)
            .setApiSecret(propertiesProvider.paymentSecret)
            .build()

    private fun buildRegisterAuthorization(): Authorization = BasicAuthorization.Builder()
            .setApiToken(propertiesProvider.registerToken)
            .setApiSecret(propertiesProvider.registerSecret)
            .build()

    private fun createApiService(judo: Judo): JudoApiService {
        return JudoApiServiceFactory.createApiService(context, judo)
    }

    private fun formatAmount(amount: Double): String = amountFormat.format(amount)

    /**
     * Settings common to payment and pre-auth. Only the widget type in the builder differs between
     * them. As with registration, dashes are stripped from the id.
     */
    private fun buildJudo(builder: Judo.Builder, params: PaymentParams): Judo {
        return builder.setJudoId(propertiesProvider.paymentId.replace("-", ""))
                .setAuthorization(buildAuthorization())
                .setReference(buildReference(params.consumerReference))
                .setIsSandboxed(propertiesProvider.isSandbox)
                .setAmount(buildAmount(params.amount))
                .setUiConfiguration(buildUiConfiguration())
                .setNetworkTimeout(networkTimeout)
                .build()
    }

    private fun buildCardPaymentJudo(params: PaymentParams): Judo {
        val builder = Judo.Builder(PaymentWidgetType.CARD_PAYMENT)

        return buildJudo(builder, params)
    }

    private fun buildPreAuthJudo(params: PaymentParams): Judo {
        val builder = Judo.Builder(PaymentWidgetType.PRE_AUTH)

        return buildJudo(builder, params)
    }

    private fun buildAmount(amount: Double): Amount {
        return Amount.Builder()
                .setAmount(formatAmount(amount))
                .setCurrency(Currency.GBP)
                .build()
    }

    private fun buildReference(consumerReference: String): Reference = Reference.Builder()
            .setConsumerReference(consumerReference)
            .build()

    /**
     * Address verification is switched on or off by the isEnabledCheckAvs property.
     */
    private fun buildUiConfiguration(): UiConfiguration = UiConfiguration.Builder()
            .setAvsEnabled(propertiesProvider.isEnabledCheckAvs)
            .build()
}
