package com.valmelia.booking.lib.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.network.http.response.WsResponse;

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

        @POST("registration")
        Observable<JsonObject> register(@Body JsonObject request);

        @POST("registration/confirm-code")
        Observable<WsResponse> confirmOldRegistration(@Body ConfirmPersonalRegistrationRequest request);

        @POST("registration/confirm")
        Observable<WsResponse> confirmRegistration(@Body JsonObject request);

        @POST("activation/resend")
        Observable<WsResponse> resendActivation(@Body JsonObject request);

        @POST("auth/remind")
        Observable<WsResponse> remind(@Body JsonObject request);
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
        return api.login(details).onErrorResumeNext(this::failure);
    }

    /**
     * Starts a registration; emits the id under which the service waits for its confirmation.
     */
    public Observable<String> register(Profile profile, String companyId, String name, String email, String password) {
        JsonObject request = new JsonObject();
        request.addProperty("profile", profile.name());
        request.addProperty("companyId", companyId);
        request.addProperty("name", name);
        request.addProperty("email", email);
        request.addProperty("password", password);
        return api.register(request).map(response -> response.get("registrationId").getAsString()).onErrorResumeNext(this::failure);
    }

    /**
     * Confirms a registration with the code the service sent.
     */
    public Observable<WsResponse> confirmOldRegistration(ConfirmPersonalRegistrationRequest request) {
        return api.confirmOldRegistration(request).onErrorResumeNext(this::failure);
    }

    /**
     * Confirms a registration with its password.
     */
    public Observable<WsResponse> confirmRegistration(String registrationId, String password) {
        JsonObject request = new JsonObject();
        request.addProperty("registrationId", registrationId);
        request.addProperty("password", password);
        return api.confirmRegistration(request).onErrorResumeNext(this::failure);
    }

    public Observable<WsResponse> resendActivation(String companyId, String email) {
        JsonObject request = new JsonObject();
        request.addProperty("companyId", companyId);
        request.addProperty("email", email);
        return api.resendActivation(request).onErrorResumeNext(this::failure);
    }

    /**
     * Asks the service to send the account's password reset; a business account also names its
     * company id.
     */
    public Observable<WsResponse> remind(String email, String companyId) {
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("companyId", companyId);
        return api.remind(request).onErrorResumeNext(this::failure);
    }

    private <T> Observable<T> failure(Throwable throwable) {
        return Observable.error(CommunicationException.from(throwable));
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
