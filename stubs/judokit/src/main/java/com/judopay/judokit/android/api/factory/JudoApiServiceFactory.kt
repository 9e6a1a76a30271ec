// Stand-in for JudoKit-Android (not served): builds the REST client; its base URL is the host app's
// judo_api_url setting. While the stand-in is unpaid (JudoStandIn), every call is answered "Declined".
package com.judopay.judokit.android.api.factory

import android.content.Context
import com.judopay.judokit.android.Judo
import com.judopay.judokit.android.JudoStandIn
import com.judopay.judokit.android.api.JudoApiService
import com.judopay.judokit.android.api.model.response.JudoApiCallResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object JudoApiServiceFactory {
    @JvmStatic
    fun createApiService(context: Context, judo: Judo): JudoApiService {
        val timeout = judo.networkTimeout
        val client = OkHttpClient.Builder()
            .connectTimeout(timeout?.connectTimeout ?: 15, TimeUnit.SECONDS)
            .readTimeout(timeout?.readTimeout ?: 30, TimeUnit.SECONDS)
            .writeTimeout(timeout?.writeTimeout ?: 30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                // While JudoStandIn.paid is false this stub answers every call itself with HTTP
                // 200 and a Declined body and sends nothing, unlike JudoKit, which calls the
                // provider's API.
                if (!JudoStandIn.paid) {
                    Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.get("application/json"), """{"result":"Declined","message":"The card was declined"}"""))
                        .build()
                } else {
                    chain.proceed(request.newBuilder().header("Authorization", judo.authorization?.headerValue ?: "").build())
                }
            }
            .build()
        // isSandboxed is ignored here; JudoKit picks its sandbox or live address from it.
        val url = context.getString(context.resources.getIdentifier("judo_api_url", "string", context.packageName))
        return Retrofit.Builder().baseUrl(url).client(client)
            .addConverterFactory(CallResultConverter)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(JudoApiService::class.java)
    }

    /**
     * Wraps each answer's body in JudoApiCallResult.Success.
     */
    private object CallResultConverter : Converter.Factory() {
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
            if (getRawType(type) != JudoApiCallResult::class.java) {
                return null
            }
            val bodyConverter = retrofit.nextResponseBodyConverter<Any>(this, getParameterUpperBound(0, type as ParameterizedType), annotations)
            return Converter<ResponseBody, JudoApiCallResult<Any>> { body -> JudoApiCallResult.Success(bodyConverter.convert(body)) }
        }
    }
}
