package com.valmelia.booking.lib.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.http.response.FlightResponse;
import com.valmelia.booking.lib.services.LoginManager;

import java.math.BigDecimal;
import java.util.List;

import app.booking.shared.payment.CardSecureProvider;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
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

        @POST("auth/delete")
        Observable<JsonObject> deleteAccount(@Body JsonObject request);

        @GET("address")
        Observable<Address> findAddressByPoint(@Query("lat") double latitude, @Query("lon") double longitude);

        @GET("addresses")
        Observable<List<Address>> findAddresses(@Query("text") String text);

        @GET("availability")
        Observable<Availability> checkAvailability(@Query("lat") double latitude, @Query("lon") double longitude, @Query("service") Long serviceId);

        @GET("vehicles")
        Observable<List<VehicleInfo>> findVehicles(@Query("lat") double latitude, @Query("lon") double longitude);

        @GET("capacity")
        Observable<Capacity> checkCapacity(@Query("date") String date, @Query("bookingId") long bookingId);

        @GET("flights")
        Observable<FlightResponse> flightDetails(@Query("number") String number);

        @POST("favorites")
        Observable<JsonObject> saveFavorite(@Body JsonObject request);
    }

    /**
     * The services at a point and whether the chosen one (else the first) can come now: its
     * response time in minutes, or why not and whether a prebooking or a call can still help.
     */
    public static class Availability {
        public List<BookingService> services;
        public Long serviceId;
        public boolean available;
        public boolean prebookable;
        public boolean callable;
        public int etaMin;
        public int etaMax;
        public String warning;
    }

    /** Whether the service can take another booking at a time. */
    public static class Capacity {
        boolean hardLimitExceeded;
        boolean blockBooking;
        String warning;

        public boolean isHardLimitExceeded() {
            return hardLimitExceeded;
        }

        public boolean isBlockBooking() {
            return blockBooking;
        }

        public String getWarning() {
            return warning;
        }
    }

    static class LoginResponse {
        String token;
        User user;
    }

    private final Api api;

    @Inject
    Provider<LoginManager> loginManager;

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

    /** Closes the signed-in user's account on the service. */
    public Observable<JsonObject> deleteAccount(User user) {
        JsonObject request = new JsonObject();
        request.addProperty("token", user.getToken());
        return api.deleteAccount(request);
    }

    /** The address the service knows at a point; its fields are empty when it knows none. */
    public Observable<Address> findAddressByPointAsObservable(double latitude, double longitude) {
        return api.findAddressByPoint(latitude, longitude);
    }

    public Observable<List<Address>> findAddressesAsObservable(String text) {
        return api.findAddresses(text);
    }

    /** serviceId may be null: the service then answers for the first service at the point. */
    public Observable<Availability> checkAvailabilityAsObservable(double latitude, double longitude, Long serviceId) {
        return api.checkAvailability(latitude, longitude, serviceId);
    }

    public Observable<List<VehicleInfo>> findVehiclesAsObservable(double latitude, double longitude) {
        return api.findVehicles(latitude, longitude);
    }

    public Observable<Capacity> checkCapacityManagementAsObservable(String date, long bookingId) {
        return api.checkCapacity(date, bookingId);
    }

    /** The flight's trips to and from its airports; none when the service knows no such flight. */
    public Observable<FlightResponse> flightDetails(String flightNumber) {
        return api.flightDetails(flightNumber);
    }

    /** Saves the signed-in user's favourite, in place of the one saved as previousName. */
    public Observable<JsonObject> saveFavoriteAsObservable(SpecialAddress favorite, String previousName) {
        JsonObject request = new JsonObject();
        request.addProperty("token", loginManager.get().getCurrentUser().getToken());
        request.addProperty("name", favorite.getAlias());
        request.addProperty("previousName", previousName);
        request.addProperty("address", favorite.getAddress());
        request.addProperty("latitude", favorite.getLatitude());
        request.addProperty("longitude", favorite.getLongitude());
        request.addProperty("notes", favorite.getNotes());
        return api.saveFavorite(request);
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
