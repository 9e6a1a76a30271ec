package com.valmelia.booking.lib.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.model.VehicleInfo;

import java.math.BigDecimal;
import java.util.List;

import app.booking.core.payment.model.VoidClient;
import app.booking.core.payment.model.VoidResult;
import app.booking.shared.payment.CardSecureProvider;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The client of the app's booking web service; its base URL is the ws_base_url setting.
 */
@Singleton
public class WsClient implements CardSecureProvider, VoidClient {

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

        @POST("cards")
        Observable<CreditCard> addCreditCard(@Body CreditCard card);

        @POST("payments/receipt/void")
        Observable<VoidResult> voidReceipt(@Body JsonObject request);

        @POST("bookings/price")
        Observable<JsonObject> getPrice(@Body Booking booking);

        @POST("bookings")
        Observable<Booking> createBooking(@Header("Authorization") String session, @Body Booking booking);

        @GET("bookings/{id}")
        Observable<Booking> getBooking(@Header("Authorization") String session, @Path("id") long id);

        @POST("bookings/{id}/{action}")
        Observable<Booking> actOnBooking(@Header("Authorization") String session, @Path("id") long id, @Path("action") String action);

        @PUT("bookings/{id}")
        Observable<Booking> updateBooking(@Header("Authorization") String session, @Path("id") long id, @Body Booking booking);

        @PUT("bookings/{id}/time")
        Observable<Booking> changeTime(@Header("Authorization") String session, @Path("id") long id, @Body JsonObject time);

        @POST("receipts")
        Observable<JsonObject> sendReceipt(@Body JsonObject request);

        @GET("bookings/{id}/rating")
        Observable<RatingForm> getRatingForm(@Header("Authorization") String session, @Path("id") long id);

        @POST("bookings/{id}/rating")
        Observable<Booking> rateBooking(@Header("Authorization") String session, @Path("id") long id, @Body JsonObject rating);

        @GET("bookings/{id}/share")
        Observable<JsonObject> getTrackingLink(@Header("Authorization") String session, @Path("id") long id);

        @GET("vehicles")
        Observable<List<VehicleInfo>> findVehicles(@Query("lat") double latitude, @Query("lon") double longitude);

        @GET("capacity")
        Observable<Capacity> checkCapacity(@Query("date") String date, @Query("bookingId") long bookingId);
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

    /** What a journey is rated on, by whom, and whether every question needs an answer. */
    public static class RatingForm {
        public List<RatingQuestionType> questions;
        public boolean required;
        public String driverName;
        public String comment;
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

    /**
     * Stores the card with the signed-in user's account and emits it as stored.
     */
    public Observable<CreditCard> addCreditCard(CreditCard card) {
        return api.addCreditCard(card);
    }

    /**
     * Voids a paid receipt, with the tip paid on it.
     */
    @Override
    public Observable<VoidResult> voidReceipt(String receiptId, Long externalId, String tipMerchantId, BigDecimal tipAmount, String tipCurrency) {
        JsonObject request = new JsonObject();
        request.addProperty("receiptId", receiptId);
        request.addProperty("externalId", externalId);
        request.addProperty("tipMerchantId", tipMerchantId);
        request.addProperty("tipAmount", tipAmount == null ? null : tipAmount.toPlainString());
        request.addProperty("tipCurrency", tipCurrency);
        return api.voidReceipt(request);
    }

    /** The fare of the booking as it stands: {"price": amount}. */
    public Observable<JsonObject> getPrice(Booking booking) {
        return api.getPrice(booking);
    }

    /**
     * Places the booking for the signed-in user, or saves the changes of one placed already;
     * emits it as the service holds it (id, status).
     */
    public Observable<Booking> createBooking(User user, Booking booking) {
        return booking.getRemoteId() == null ? api.createBooking("Bearer " + user.getToken(), booking)
                : api.updateBooking("Bearer " + user.getToken(), booking.getRemoteId(), booking);
    }

    /** A new booking, not placed yet, for the same journey again ("repeat") or back ("return"). */
    public Observable<Booking> copyBooking(User user, long id, String kind) {
        return api.actOnBooking("Bearer " + user.getToken(), id, kind);
    }

    public Observable<Booking> changeBookingTime(User user, long id, java.util.Date date) {
        JsonObject time = new JsonObject();
        time.add("date", new com.google.gson.Gson().toJsonTree(date));
        return api.changeTime("Bearer " + user.getToken(), id, time);
    }

    /** Has the receipt (or invoice) of a finished booking sent to an e-mail; a failure is a BookingException. */
    public Observable<JsonObject> sendReceipt(String email, long bookingId) {
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("bookingId", bookingId);
        return api.sendReceipt(request).onErrorResumeNext(error -> Observable.error(new BookingException(error)));
    }

    public Observable<RatingForm> getRatingForm(User user, long id) {
        return api.getRatingForm("Bearer " + user.getToken(), id);
    }

    /** The stars given overall and per question (by its id), with a comment. */
    public Observable<Booking> rateBooking(User user, long id, float rating, java.util.Map<Long, Float> answers, String comment) {
        JsonObject request = new JsonObject();
        request.addProperty("rating", rating);
        request.add("answers", new com.google.gson.Gson().toJsonTree(answers));
        request.addProperty("comment", comment);
        return api.rateBooking("Bearer " + user.getToken(), id, request);
    }

    /** The user's booking as the service holds it now: status, driver, vehicle, time to the pickup. */
    public Observable<Booking> getBooking(User user, long id) {
        return api.getBooking("Bearer " + user.getToken(), id);
    }

    public Observable<Booking> cancelBooking(User user, long id) {
        return api.actOnBooking("Bearer " + user.getToken(), id, "cancel");
    }

    /** Tells the driver the passenger is ready. */
    public Observable<Booking> setReady(User user, long id) {
        return api.actOnBooking("Bearer " + user.getToken(), id, "ready");
    }

    /** Looks for a driver again after none was found. */
    public Observable<Booking> retryBooking(User user, long id) {
        return api.actOnBooking("Bearer " + user.getToken(), id, "retry");
    }

    /** {"url": the page where others can follow the booking}. */
    public Observable<JsonObject> getTrackingLink(User user, long id) {
        return api.getTrackingLink("Bearer " + user.getToken(), id);
    }

    public Observable<List<VehicleInfo>> findVehiclesAsObservable(double latitude, double longitude) {
        return api.findVehicles(latitude, longitude);
    }

    public Observable<Capacity> checkCapacityManagementAsObservable(String date, long bookingId) {
        return api.checkCapacity(date, bookingId);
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
