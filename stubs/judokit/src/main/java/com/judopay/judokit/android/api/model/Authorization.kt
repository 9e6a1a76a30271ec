// Stand-in for JudoKit-Android (not served): the credentials sent with each call.
package com.judopay.judokit.android.api.model

import android.util.Base64
import java.io.Serializable

interface Authorization : Serializable {
    val headerValue: String
}

class BasicAuthorization(private val apiToken: String, private val apiSecret: String) : Authorization {
    override val headerValue: String
        get() = "Basic " + Base64.encodeToString("$apiToken:$apiSecret".toByteArray(), Base64.NO_WRAP)

    class Builder {
        private var apiToken = ""
        private var apiSecret = ""
        fun setApiToken(apiToken: String) = apply { this.apiToken = apiToken }
        fun setApiSecret(apiSecret: String) = apply { this.apiSecret = apiSecret }
        fun build() = BasicAuthorization(apiToken, apiSecret)
    }
}
