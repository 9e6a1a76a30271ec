package com.valmelia.booking.lib.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;

import java.math.BigDecimal;

import app.booking.shared.payment.CardSecureProvider;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The client of the app's booking web service; its base URL is the ws_base_url setting.
 */
@Singleton
public class WsClient implements CardSecureProvider {

    interface Api {
        @POST("auth/login")
        Observable<LoginResponse> login(@Body UserDetails details);

        @POST("payments/preauth/void")
        Observable<JsonObject> voidPreAuth(@Body JsonObject request);
    }

    static class LoginResponse {
        String token;
        User user;
    }

    private final Api api;

    @Inject
    public WsClient(Context context) {
        api = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.ws_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    Observable<LoginResponse> login(UserDetails details) {
        return api.login(details);
    }

    /**
     * Emits null when the service voided the pre-authorisation, else the service's error.
     */
    @Override
    public Observable<String> voidPreAuth(String cardNumber, Long jobId, String receiptId, BigDecimal receiptAmount, String comment) {
        JsonObject request = new JsonObject();
        request.addProperty("cardNumber", cardNumber);
        request.addProperty("jobId", jobId);
        request.addProperty("receiptId", receiptId);
        request.addProperty("receiptAmount", receiptAmount == null ? null : receiptAmount.toPlainString());
        request.addProperty("comment", comment);
        return api.voidPreAuth(request).map(response -> {
            JsonElement error = response.get("error");
            return error == null || error.isJsonNull() ? null : error.getAsString();
        });
    }
}
