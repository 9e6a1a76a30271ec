// Stand-in for JudoKit-Android (not served): the token payment request.
package com.judopay.judokit.android.api.model.request

class Address(val line1: String?) {
    class Builder {
        private var line1: String? = null
        fun setLine1(line1: String?) = apply { this.line1 = line1 }
        fun build() = Address(line1)
    }
}

class TokenRequest(
    val judoId: String?,
    val amount: String?,
    val currency: String?,
    val yourConsumerReference: String?,
    val yourPaymentReference: String?,
    val cardToken: String?,
    val address: Address?
) {
    class Builder {
        private var judoId: String? = null
        private var amount: String? = null
        private var currency: String? = null
        private var yourConsumerReference: String? = null
        private var yourPaymentReference: String? = null
        private var cardToken: String? = null
        private var address: Address? = null
        fun setJudoId(judoId: String) = apply { this.judoId = judoId }
        fun setAmount(amount: String) = apply { this.amount = amount }
        fun setCurrency(currency: String) = apply { this.currency = currency }
        fun setYourConsumerReference(reference: String) = apply { yourConsumerReference = reference }
        fun setYourPaymentReference(reference: String) = apply { yourPaymentReference = reference }
        fun setCardToken(cardToken: String?) = apply { this.cardToken = cardToken }
        fun setAddress(address: Address) = apply { this.address = address }
        fun build() = TokenRequest(judoId, amount, currency, yourConsumerReference, yourPaymentReference, cardToken, address)
    }
}
