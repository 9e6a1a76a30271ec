// Stand-in for JudoKit-Android (not served): its configuration and result types, as the app calls them.
package com.judopay.judokit.android.model

import android.os.Parcel
import android.os.Parcelable
import com.judopay.judokit.android.api.model.response.CardToken
import com.judopay.judokit.android.api.model.response.Consumer
import java.io.Serializable
import java.math.BigDecimal

/**
 * Only three types here; JudoKit's PaymentWidgetType has more, such as GOOGLE_PAY and
 * PAYMENT_METHODS.
 */
enum class PaymentWidgetType { REGISTER_CARD, CARD_PAYMENT, PRE_AUTH }

/**
 * Only GBP here; JudoKit's Currency lists many more currencies.
 */
enum class Currency { GBP }

/**
 * The card schemes, with the provider's type code of each.
 */
enum class CardNetwork(val typeId: Int) {
    VISA(1), MASTERCARD(2), CHINA_UNION_PAY(7), AMEX(8), JCB(9), DISCOVER(14), DINERS_CLUB(17);

    companion object {
        fun ofNumber(number: String): CardNetwork? = when {
            number.startsWith("4") -> VISA
            number.matches(Regex("^(5[1-5]|2[2-7]).*")) -> MASTERCARD
            number.matches(Regex("^3[47].*")) -> AMEX
            number.startsWith("35") -> JCB
            number.matches(Regex("^(6011|65).*")) -> DISCOVER
            number.matches(Regex("^3(0|6|8).*")) -> DINERS_CLUB
            number.startsWith("62") -> CHINA_UNION_PAY
            else -> null
        }
    }
}

class Amount(val amount: String, val currency: Currency) : Serializable {
    class Builder {
        private var amount = ""
        private var currency = Currency.GBP
        fun setAmount(amount: String) = apply { this.amount = amount }
        fun setCurrency(currency: Currency) = apply { this.currency = currency }
        fun build() = Amount(amount, currency)
    }
}

class Reference(val consumerReference: String) : Serializable {
    class Builder {
        private var consumerReference = ""
        fun setConsumerReference(consumerReference: String) = apply { this.consumerReference = consumerReference }
        fun build() = Reference(consumerReference)
    }
}

class UiConfiguration(val avsEnabled: Boolean) : Serializable {
    class Builder {
        private var avsEnabled = false
        fun setAvsEnabled(avsEnabled: Boolean) = apply { this.avsEnabled = avsEnabled }
        fun build() = UiConfiguration(avsEnabled)
    }
}

/**
 * Seconds.
 */
class NetworkTimeout(val connectTimeout: Long?, val readTimeout: Long?, val writeTimeout: Long?) : Serializable {
    class Builder {
        private var connect: Long? = null
        private var read: Long? = null
        private var write: Long? = null
        fun setConnectTimeout(seconds: Long?) = apply { connect = seconds }
        fun setReadTimeout(seconds: Long?) = apply { read = seconds }
        fun setWriteTimeout(seconds: Long?) = apply { write = seconds }
        fun build() = NetworkTimeout(connect, read, write)
    }
}

/**
 * What a transaction or the card form came to; result is "Success", "Declined", "Error" or
 * "Cancelled".
 */
class JudoResult(
    val result: String?,
    val receiptId: String?,
    val amount: BigDecimal?,
    val cardDetails: CardToken?,
    val consumer: Consumer?,
    val message: String?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringArray(arrayOf(result, receiptId, amount?.toPlainString(), cardDetails?.lastFour, cardDetails?.token,
            cardDetails?.type?.toString(), cardDetails?.endDate, consumer?.consumerToken, message))
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<JudoResult> {
        override fun createFromParcel(source: Parcel): JudoResult {
            val v = source.createStringArray()!!
            return JudoResult(v[0], v[1], v[2]?.toBigDecimal(), v[4]?.let { CardToken(v[3], it, v[5]!!.toInt(), v[6]) },
                v[7]?.let { Consumer(it) }, v[8])
        }

        override fun newArray(size: Int) = arrayOfNulls<JudoResult>(size)
    }
}

class JudoError(val message: String?)

sealed class JudoPaymentResult {
    class Success(val result: JudoResult) : JudoPaymentResult()
    class Error(val error: JudoError) : JudoPaymentResult()
    class UserCancelled(val error: JudoError = JudoError("The user cancelled")) : JudoPaymentResult()
}
