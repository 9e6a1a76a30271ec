/*
 * Gives the app typed access to the booking web service. Each public method builds a Gson
 * JsonObject body or passes a model, calls the matching method of the Retrofit interface Api, and
 * returns an RxJava 1 Observable of the parsed answer. Every call except voidPreAuth ends with
 * onErrorResumeNext(failure), so subscribers see errors as CommunicationException.from builds
 * them. The constructor sets up the one OkHttp client, whose interceptor adds the signed-in user's
 * bearer token to every request. As a Guice singleton, it also serves the payment code as its
 * CardSecureProvider and VoidClient.
 */
package com.valmelia.booking.lib.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.ReferenceType;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.RatingQuestionType;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.network.http.response.FlightResponse;
import com.valmelia.booking.lib.network.http.response.WsResponse;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.network.http.response.ReferenceResponseResult;

import java.math.BigDecimal;
import java.util.List;

import app.booking.core.payment.model.VoidClient;
import app.booking.core.payment.model.VoidResult;
import app.booking.shared.payment.CardSecureProvider;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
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

    /**
     * Retrofit builds an implementation of this interface in the constructor. Each path is
     * relative, so it resolves under the base URL. Every method returns a cold Observable that
     * sends its request only when subscribed.
     */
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

        @POST("profile")
        Observable<User> updateProfile(@Body User user);

        @POST("auth/password")
        Observable<WsResponse> changePassword(@Body JsonObject request);


        @POST("cards")
        Observable<CreditCard> addCreditCard(@Body CreditCard card);

        @POST("payments/receipt/void")
        Observable<VoidResult> voidReceipt(@Body JsonObject request);

        @POST("auth/delete")
        Observable<JsonObject> deleteAccount(@Body JsonObject request);

        @GET("address")
        Observable<Address> findAddressByPoint(@Query("lat") double latitude, @Query("lon") double longitude);

        @GET("addresses")
        Observable<List<Address>> findAddresses(@Query("text") String text);

        @GET("availability")
        Observable<Availability> checkAvailability(@Query("lat") double latitude, @Query("lon") double longitude, @Query("service") Long serviceId);

        /**
         * Posts the whole booking, and the fare comes back as a bare JsonObject rather than a
         * model class.
         */
        @POST("bookings/price")
        Observable<JsonObject> getPrice(@Body Booking booking);

        @POST("bookings")
        Observable<Booking> createBooking(@Body Booking booking);

        @GET("bookings/{id}")
        Observable<Booking> getBooking(@Path("id") long id);

        /**
         * Serves cancel, ready, retry and the copies. The action becomes the last path segment, so
         * id 42 with "cancel" posts to bookings/42/cancel.
         */
        @POST("bookings/{id}/{action}")
        Observable<Booking> actOnBooking(@Path("id") long id, @Path("action") String action);

        /**
         * Same path as getBooking but with PUT; createBooking picks it when the booking already
         * has a remote id.
         */
        @PUT("bookings/{id}")
        Observable<Booking> updateBooking(@Path("id") long id, @Body Booking booking);

        @PUT("bookings/{id}/time")
        Observable<Booking> changeTime(@Path("id") long id, @Body JsonObject time);

        @POST("receipts")
        Observable<JsonObject> sendReceipt(@Body JsonObject request);

        @GET("bookings/{id}/rating")
        Observable<RatingForm> getRatingForm(@Path("id") long id);

        @POST("bookings/{id}/rating")
        Observable<Booking> rateBooking(@Path("id") long id, @Body JsonObject rating);

        @GET("bookings/{id}/share")
        Observable<JsonObject> getTrackingLink(@Path("id") long id);

        @GET("vehicles")
        Observable<List<VehicleInfo>> findVehicles(@Query("lat") double latitude, @Query("lon") double longitude);

        @GET("references/types")
        Observable<List<ReferenceType>> findReferenceTypes();

        @GET("references")
        Observable<List<ReferenceResponseResult>> findReferences(@Query("type") long referenceTypeId);

        @POST("promo")
        Observable<Voucher> findPromo(@Body JsonObject request);

        @GET("loyalty-card")
        Observable<LoyaltyCard> getLoyaltyCard();

        /**
         * The date string goes into the query as given; this client sets no format for it.
         */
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
        /**
         * Gson fills these public fields by name from the JSON. A missing field keeps its Java
         * default, so an absent etaMin reads as 0 and an absent available reads as false.
         */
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
        /**
         * Package-private, so only the getters expose them; Gson sets them by reflection whatever
         * their access.
         */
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
        /**
         * Gson's default reads a byte array from a JSON array of numbers, not from a base64
         * string.
         */
        public byte[] driverPhoto;
    }

    /**
     * Handed out only by login, which is package-private too; it pairs the session token with the
     * user the service signed in.
     */
    static class LoginResponse {
        String token;
        User user;
    }

    /**
     * Built once in the constructor; every method calls through it.
     */
    private final Api api;

    /**
     * Calls made while a user is signed in carry the session token the service issued.
     */
    @Inject
    public WsClient(Context context, Provider<LoginManager> loginManager) {
        // The interceptor runs on every request and asks the Provider for the current user each
        // time, so the header follows sign-in and sign-out without rebuilding the client. With no
        // user, the request goes out untouched. With a user whose token is abc, it carries
        // "Authorization: Bearer abc", replacing any such header already set.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            User user = loginManager.get().getCurrentUser();
            return chain.proceed(user == null ? request : request.newBuilder().header("Authorization", "Bearer " + user.getToken()).build());
        }).build();
        // Retrofit rejects a base URL that does not end in a slash, so ws_base_url must keep one.
        // The plain RxJava adapter runs each call on the thread that subscribes, so callers need a
        // background scheduler; Android refuses network work on the main thread.
        api = new Retrofit.Builder()
                .client(client)
                .baseUrl(context.getString(R.string.ws_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    Observable<LoginResponse> login(UserDetails details) {
        // The interceptor adds an Authorization header to this call only if some user is still
        // current when it is made.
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
        // map sits before onErrorResumeNext, so a body without registrationId also ends as a
        // failure error: get returns null and getAsString throws.
        return api.register(request).map(response -> response.get("registrationId").getAsString()).onErrorResumeNext(this::failure);
    }

    /**
     * Confirms a registration with the code the service sent.
     */
    public Observable<WsResponse> confirmOldRegistration(ConfirmPersonalRegistrationRequest request) {
        // Sends the request object as it is; Gson writes its registrationId and code fields as the
        // body.
        return api.confirmOldRegistration(request).onErrorResumeNext(this::failure);
    }

    /**
     * Confirms a registration with its password.
     */
    public Observable<WsResponse> confirmRegistration(String registrationId, String password) {
        JsonObject request = new JsonObject();
        request.addProperty("registrationId", registrationId);
        request.addProperty("password", password);
        // Unlike confirmOldRegistration, this body is built here from the id that register emitted
        // and the password.
        return api.confirmRegistration(request).onErrorResumeNext(this::failure);
    }

    public Observable<WsResponse> resendActivation(String companyId, String email) {
        JsonObject request = new JsonObject();
        request.addProperty("companyId", companyId);
        request.addProperty("email", email);
        // Both fields go out as given; a null one is left out of the body.
        return api.resendActivation(request).onErrorResumeNext(this::failure);
    }

    /**
     * Asks the service to send the account's password reset; a business account also names its
     * company id.
     */
    public Observable<WsResponse> remind(String email, String companyId) {
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        // JsonObject keeps a null companyId as JsonNull, and the converter's default Gson drops
        // null members when writing, so without a company id the body holds only email.
        request.addProperty("companyId", companyId);
        return api.remind(request).onErrorResumeNext(this::failure);
    }

    /**
     * Generic so it can follow any call. HTTP status errors, IO errors and exceptions thrown in an
     * earlier map all reach subscribers as whatever CommunicationException.from builds from them.
     */
    private <T> Observable<T> failure(Throwable throwable) {
        return Observable.error(CommunicationException.from(throwable));
    }

    /**
     * Emits the user as the service stored it.
     */
    public Observable<User> updateProfile(User user) {
        return api.updateProfile(user).onErrorResumeNext(this::failure);
    }

    public Observable<WsResponse> changePassword(String password) {
        // Only the new password travels in the body; which account it changes rests on the bearer
        // header the interceptor adds.
        JsonObject request = new JsonObject();
        request.addProperty("password", password);
        return api.changePassword(request).onErrorResumeNext(this::failure);
    }

    /**
     * Stores the card with the signed-in user's account and emits it as stored.
     */
    public Observable<CreditCard> addCreditCard(CreditCard card) {
        return api.addCreditCard(card).onErrorResumeNext(this::failure);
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
        // toPlainString keeps the amount in plain digits: new BigDecimal("1E+1") is sent as "10",
        // not "1E+1". A null amount, like any null field here, is left out of the body.
        request.addProperty("tipAmount", tipAmount == null ? null : tipAmount.toPlainString());
        request.addProperty("tipCurrency", tipCurrency);
        return api.voidReceipt(request).onErrorResumeNext(this::failure);
    }

    /** Closes the signed-in user's account on the service. */
    public Observable<JsonObject> deleteAccount(User user) {
        JsonObject request = new JsonObject();
        // The token goes in the body as well as in the Authorization header. user must not be
        // null, since getToken is called on it.
        request.addProperty("token", user.getToken());
        return api.deleteAccount(request).onErrorResumeNext(this::failure);
    }

    /** The address the service knows at a point; its fields are empty when it knows none. */
    public Observable<Address> findAddressByPointAsObservable(double latitude, double longitude) {
        return api.findAddressByPoint(latitude, longitude).onErrorResumeNext(this::failure);
    }

    public Observable<List<Address>> findAddressesAsObservable(String text) {
        // Retrofit URL-encodes the text into the query, so spaces and commas arrive intact.
        return api.findAddresses(text).onErrorResumeNext(this::failure);
    }

    /** serviceId may be null: the service then answers for the first service at the point. */
    public Observable<Availability> checkAvailabilityAsObservable(double latitude, double longitude, Long serviceId) {
        return api.checkAvailability(latitude, longitude, serviceId).onErrorResumeNext(this::failure);
    }

    /** The fare of the booking as it stands: {"price": amount}. */
    public Observable<JsonObject> getPrice(Booking booking) {
        return api.getPrice(booking).onErrorResumeNext(this::failure);
    }

    /**
     * Places the booking for the signed-in user, or saves the changes of one placed already;
     * emits it as the service holds it (id, status).
     */
    public Observable<Booking> createBooking(Booking booking) {
        // A null remote id means the service has never seen the booking, so it sends POST
        // bookings. Otherwise, with a remote id of 42, it sends PUT bookings/42 with the whole
        // booking.
        return (booking.getRemoteId() == null ? api.createBooking(booking)
                : api.updateBooking(booking.getRemoteId(), booking)).onErrorResumeNext(this::failure);
    }

    /** The kinds of reference the user's account gives its bookings (none for a private one). */
    public Observable<List<ReferenceType>> findReferenceTypes() {
        return api.findReferenceTypes().onErrorResumeNext(this::failure);
    }

    /** The values a reference of the type may take; a failure is a BookingException. */
    public Observable<List<ReferenceResponseResult>> findReferences(long referenceTypeId) {
        return api.findReferences(referenceTypeId).onErrorResumeNext(this::failure);
    }

    /** The voucher of a promo code; the service refuses an unknown code. */
    public Observable<Voucher> findPromo(String code) {
        JsonObject request = new JsonObject();
        request.addProperty("code", code);
        return api.findPromo(request).onErrorResumeNext(this::failure);
    }

    /** The user's loyalty card; the service answers 404 when the user has none. */
    public Observable<LoyaltyCard> getLoyaltyCard() {
        return api.getLoyaltyCard().onErrorResumeNext(this::failure);
    }

    /** A new booking, not placed yet, for the same journey again ("repeat") or back ("return"). */
    public Observable<Booking> copyBooking(long id, String kind) {
        // kind is sent as the path action, so "repeat" posts to bookings/{id}/repeat.
        return api.actOnBooking(id, kind).onErrorResumeNext(this::failure);
    }

    public Observable<Booking> changeBookingTime(long id, java.util.Date date) {
        JsonObject time = new JsonObject();
        // A fresh Gson with no date format set writes the Date as its default date-time text, not
        // as epoch milliseconds or ISO-8601.
        time.add("date", new com.google.gson.Gson().toJsonTree(date));
        return api.changeTime(id, time).onErrorResumeNext(this::failure);
    }

    /** Has the receipt (or invoice) of a finished booking sent to an e-mail; a failure is a BookingException. */
    public Observable<JsonObject> sendReceipt(String email, long bookingId) {
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("bookingId", bookingId);
        return api.sendReceipt(request).onErrorResumeNext(this::failure);
    }

    public Observable<RatingForm> getRatingForm(long id) {
        return api.getRatingForm(id).onErrorResumeNext(this::failure);
    }

    /** The stars given overall and per question (by its id), with a comment. */
    public Observable<Booking> rateBooking(long id, float rating, java.util.Map<Long, Float> answers, String comment) {
        JsonObject request = new JsonObject();
        request.addProperty("rating", rating);
        // Gson writes the map's Long keys as strings, so answers {7=4.5} become {"7":4.5}. A null
        // map becomes JsonNull and is dropped from the body.
        request.add("answers", new com.google.gson.Gson().toJsonTree(answers));
        request.addProperty("comment", comment);
        return api.rateBooking(id, request).onErrorResumeNext(this::failure);
    }

    /** The user's booking as the service holds it now: status, driver, vehicle, time to the pickup. */
    public Observable<Booking> getBooking(long id) {
        return api.getBooking(id).onErrorResumeNext(this::failure);
    }

    /**
     * Like setReady and retryBooking, this posts to bookings/{id}/ with its action and emits the
     * Booking the service returns.
     */
    public Observable<Booking> cancelBooking(long id) {
        return api.actOnBooking(id, "cancel").onErrorResumeNext(this::failure);
    }

    /** Tells the driver the passenger is ready. */
    public Observable<Booking> setReady(long id) {
        return api.actOnBooking(id, "ready").onErrorResumeNext(this::failure);
    }

    /** Looks for a driver again after none was found. */
    public Observable<Booking> retryBooking(long id) {
        return api.actOnBooking(id, "retry").onErrorResumeNext(this::failure);
    }

    /** {"url": the page where others can follow the booking}. */
    public Observable<JsonObject> getTrackingLink(long id) {
        return api.getTrackingLink(id).onErrorResumeNext(this::failure);
    }

    public Observable<List<VehicleInfo>> findVehiclesAsObservable(double latitude, double longitude) {
        return api.findVehicles(latitude, longitude).onErrorResumeNext(this::failure);
    }

    public Observable<Capacity> checkCapacityManagementAsObservable(String date, long bookingId) {
        // Both values go into the query as given; matching the date format the service expects is
        // up to the caller.
        return api.checkCapacity(date, bookingId).onErrorResumeNext(this::failure);
    }

    /** The flight's trips to and from its airports; none when the service knows no such flight. */
    public Observable<FlightResponse> flightDetails(String flightNumber) {
        return api.flightDetails(flightNumber).onErrorResumeNext(this::failure);
    }

    /** Saves the signed-in user's favourite, in place of the one saved as previousName. */
    public Observable<JsonObject> saveFavoriteAsObservable(SpecialAddress favorite, String previousName) {
        JsonObject request = new JsonObject();
        // The alias is sent as name. A null previousName, or any other null field, is left out of
        // the body.
        request.addProperty("name", favorite.getAlias());
        request.addProperty("previousName", previousName);
        request.addProperty("address", favorite.getAddress());
        request.addProperty("latitude", favorite.getLatitude());
        request.addProperty("longitude", favorite.getLongitude());
        request.addProperty("notes", favorite.getNotes());
        return api.saveFavorite(request).onErrorResumeNext(this::failure);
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
        // An absent or JSON-null error field means success and emits null; {"error":"declined"}
        // emits "declined". Errors of the call itself reach subscribers as raised, without passing
        // through failure.
        return api.voidPreAuth(request).map(response -> {
            JsonElement error = response.get("error");
            return error == null || error.isJsonNull() ? null : error.getAsString();
        });
    }
}
