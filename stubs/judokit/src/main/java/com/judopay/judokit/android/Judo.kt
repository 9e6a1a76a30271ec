// Stand-in for JudoKit-Android (not served): the payment configuration and the card form, as the app calls them.
package com.judopay.judokit.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.judopay.judokit.android.api.model.Authorization
import com.judopay.judokit.android.api.model.response.CardToken
import com.judopay.judokit.android.api.model.response.Consumer
import com.judopay.judokit.android.model.Amount
import com.judopay.judokit.android.model.CardNetwork
import com.judopay.judokit.android.model.JudoResult
import com.judopay.judokit.android.model.NetworkTimeout
import com.judopay.judokit.android.model.PaymentWidgetType
import com.judopay.judokit.android.model.Reference
import com.judopay.judokit.android.model.UiConfiguration
import java.io.Serializable
import java.util.UUID

/**
 * The stand-in's billing: every card and payment is declined until a test's own call sets [paid].
 */
object JudoStandIn {
    @JvmStatic
    var paid = false
}

class Judo(
    val paymentWidgetType: PaymentWidgetType,
    val isSandboxed: Boolean,
    val judoId: String,
    val amount: Amount?,
    val authorization: Authorization?,
    val reference: Reference?,
    val uiConfiguration: UiConfiguration?,
    val supportedCardNetworks: Array<CardNetwork>,
    val networkTimeout: NetworkTimeout?
) : Serializable {
    class Builder(private val paymentWidgetType: PaymentWidgetType) {
        private var isSandboxed = false
        private var judoId = ""
        private var amount: Amount? = null
        private var authorization: Authorization? = null
        private var reference: Reference? = null
        private var uiConfiguration: UiConfiguration? = null
        private var supportedCardNetworks = CardNetwork.values()
        private var networkTimeout: NetworkTimeout? = null

        fun setIsSandboxed(isSandboxed: Boolean) = apply { this.isSandboxed = isSandboxed }
        fun setJudoId(judoId: String) = apply { this.judoId = judoId }
        fun setAmount(amount: Amount) = apply { this.amount = amount }
        fun setAuthorization(authorization: Authorization) = apply { this.authorization = authorization }
        fun setReference(reference: Reference) = apply { this.reference = reference }
        fun setUiConfiguration(uiConfiguration: UiConfiguration) = apply { this.uiConfiguration = uiConfiguration }
        fun setSupportedCardNetworks(networks: Array<CardNetwork>) = apply { supportedCardNetworks = networks }
        fun setNetworkTimeout(networkTimeout: NetworkTimeout) = apply { this.networkTimeout = networkTimeout }
        fun build() = Judo(paymentWidgetType, isSandboxed, judoId, amount, authorization, reference, uiConfiguration,
            supportedCardNetworks, networkTimeout)
    }
}

/**
 * The card form: registers the card typed in (Luhn-valid number of a supported network, expiry
 * MMYY) and returns a JudoResult under "com.judopay.judokit.android.result". Leaving it returns
 * nothing.
 */
class JudoActivity : Activity() {
    private lateinit var judo: Judo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        judo = intent.getSerializableExtra("com.judopay.judokit.android.options") as Judo
        val number = EditText(this).apply { hint = "Card number"; contentDescription = hint; inputType = InputType.TYPE_CLASS_NUMBER }
        val expiry = EditText(this).apply { hint = "Expiry date (MMYY)"; contentDescription = hint; inputType = InputType.TYPE_CLASS_NUMBER }
        val add = Button(this).apply { text = "Add card" }
        add.setOnClickListener {
            val result = register(number.text.toString().filter(Char::isDigit), expiry.text.toString())
            setResult(if (result.result == "Success") RESULT_OK else RESULT_FIRST_USER,
                Intent().putExtra("com.judopay.judokit.android.result", result))
            finish()
        }
        setContentView(LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; addView(number); addView(expiry); addView(add) })
    }

    private fun register(number: String, expiry: String): JudoResult {
        val network = CardNetwork.ofNumber(number)
        return when {
            network == null || network !in judo.supportedCardNetworks || !luhn(number) || !expiry.matches(Regex("(0[1-9]|1[0-2])\\d\\d")) ->
                JudoResult("Error", null, null, null, null, "Check the card number and expiry date")
            // This stub never contacts a server and declines every valid card until
            // JudoStandIn.paid is set; JudoKit registers the card with the provider instead.
            !JudoStandIn.paid -> JudoResult("Declined", null, null, null, null, "The card was declined")
            else -> JudoResult("Success", UUID.randomUUID().toString(), null,
                CardToken(number.takeLast(4), UUID.randomUUID().toString(), network.typeId, expiry),
                Consumer(UUID.nameUUIDFromBytes((judo.judoId + judo.reference?.consumerReference).toByteArray()).toString()), null)
        }
    }

    private fun luhn(number: String) = number.length >= 12 && number.reversed().mapIndexed { i, c ->
        val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (d > 9) d - 9 else d
    }.sum() % 10 == 0
}
