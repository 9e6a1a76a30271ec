/*
 * Signs users in through the auth service and keeps the result in a private preferences file named
 * "login": the user as Gson JSON, a Base64 SHA-256 hash of the password, and, apart from these,
 * the credentials of a business account waiting for activation. Every read of the current user
 * parses that JSON again, so the preferences are the only state and they survive restarts. Profile
 * updates reach subscribers of getCurrentUserAsObservable through a subject, while sign-in and
 * sign-out write the preferences without emitting on it. Signing out also resets the default card
 * and payment type, which are held elsewhere.
 */
package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.AccountInfo;
import com.valmelia.booking.lib.model.PaymentType;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.AuthService;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.WsResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.booking.shared.config.Configuration;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Signs users in and keeps the current user across restarts.
 */
@Singleton
public class LoginManager {

    private static final String PREFERENCES = "login";
    private static final String KEY_USER = "current_user";
    private static final String KEY_PASSWORD = "password_hash";
    private static final String KEY_BUSINESS_REGISTRATION = "business_registration";

    private final SharedPreferences preferences;
    private final AuthService authService;
    private final Gson gson = new Gson();
    /**
     * Only profileChangedAsObservable emits here. A PublishSubject gives each subscriber only the
     * changes made after it subscribed.
     */
    private final PublishSubject<User> userChanges = PublishSubject.create();

    /**
     * Field injection runs after the constructor, so none of these injected fields may be used
     * from it.
     */
    @Inject
    WsClient wsClient;

    @Inject
    private Configuration configuration;

    @Inject
    private CreditCardManager creditCardManager;

    @Inject
    public LoginManager(Context context, AuthService authService) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.authService = authService;
    }

    public static UserDetails createUserDetails(Profile profile, String companyId, String email, String password, String appId) {
        return new UserDetails(profile, companyId, email, password, appId);
    }

    /**
     * Blocks while the service signs the user in; throws when it refuses, and then nothing changes.
     */
    public User login(UserDetails details) {
        // A refusal throws here, before any write, so the stored user and hash stay as they were.
        User user = authService.login(details);
        // apply() writes to disk asynchronously, but reads through the same preferences object see
        // the new values at once.
        preferences.edit().putString(KEY_USER, gson.toJson(user)).putString(KEY_PASSWORD, hash(details.getPassword())).apply();
        return user;
    }

    /**
     * Signs in with the brand's app id; blocks and throws like login(UserDetails).
     */
    public User login(Profile profile, String companyId, String email, String password) {
        return login(createUserDetails(profile, companyId, email, password, configuration.getAppId()));
    }

    /**
     * Signs the current user out when it is of the given profile; emits whether it was.
     */
    public Observable<Boolean> logoutObservable(Profile profile) {
        // Nothing is checked or cleared until subscription, and it runs on whatever scheduler the
        // subscriber picks.
        return Observable.fromCallable(() -> {
            boolean signedIn = isLoggedInAs(profile);
            if (signedIn) {
                logout();
            }
            return signedIn;
        });
    }

    public boolean isLoggedInAs(Profile profile) {
        User user = getCurrentUser();
        return user != null && user.getProfile() == profile;
    }

    /**
     * The current user, then each change to it.
     */
    public Observable<User> getCurrentUserAsObservable() {
        // Someone who has never signed in gets null as the first item, which RxJava 1 allows.
        return Observable.fromCallable(this::getCurrentUser).concatWith(userChanges);
    }

    /**
     * Saves the user's profile on the service; once it has, the user is kept as the service stored
     * it, with the session's token.
     */
    public Observable<User> profileChangedAsObservable(User user) {
        return wsClient.updateProfile(user).doOnNext(saved -> {
            // The service's copy is given the token of the user passed in, so the stored user
            // keeps the session's token whatever the service returned.
            saved.setToken(user.getToken());
            preferences.edit().putString(KEY_USER, gson.toJson(saved)).apply();
            userChanges.onNext(saved);
        });
    }

    public Observable<WsResponse> changePasswordAsObservable(String password) {
        // The stored hash changes only once the service answers. An error leaves the old hash in
        // place.
        return wsClient.changePassword(password)
                .doOnNext(response -> preferences.edit().putString(KEY_PASSWORD, hash(password)).apply());
    }

    /**
     * Compares with the password of the last sign-in or change, kept only as a hash; no network.
     */
    public boolean isPasswordEquals(String password) {
        // Returns false when no hash is stored, because equals(null) is false. The password must
        // not be null, since hash() calls getBytes on it.
        return hash(password).equals(preferences.getString(KEY_PASSWORD, null));
    }

    public AccountInfo getCurrentAccountInfo() {
        User user = getCurrentUser();
        // Returns null when signed out; otherwise it holds the profile's numeric code, the e-mail
        // and the account.
        return user == null ? null : new AccountInfo(user.getProfile().code(), user.getEmail(), user.getAccount());
    }

    /**
     * Keeps a business account's credentials while it waits for its activation.
     */
    public void saveBusinessRegistrationData(String accountNumber, String email, String password) {
        // The account number goes where a sign-in keeps the company id, and the app id is null, so
        // getBusinessRegistrationData can rebuild the whole UserDetails.
        UserDetails details = createUserDetails(Profile.BUSINESS, accountNumber, email, password, null);
        preferences.edit().putString(KEY_BUSINESS_REGISTRATION, gson.toJson(details)).apply();
    }

    public UserDetails getBusinessRegistrationData() {
        String json = preferences.getString(KEY_BUSINESS_REGISTRATION, null);
        // Returns null when nothing was saved or the data was cleared.
        return json == null ? null : gson.fromJson(json, UserDetails.class);
    }

    public void clearBusinessRegistrationData() {
        preferences.edit().remove(KEY_BUSINESS_REGISTRATION).apply();
    }

    public User getCurrentUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    /** Signs the user out on this device; the next user starts with no card, paying in cash. */
    public void logout() {
        // commit() writes before returning, so a getCurrentUser call straight after already finds
        // no user.
        preferences.edit().remove(KEY_USER).remove(KEY_PASSWORD).commit();
        creditCardManager.setDefaultCreditCard(null);
        // The card and the payment type are reset even when no user was signed in.
        BookingBusinessLogic.setDefaultPaymentType(PaymentType.CASH);
    }

    public boolean hasCorrectAuthInfo() {
        // True as soon as a user JSON is stored. The token inside it is not checked.
        return getCurrentUser() != null;
    }

    private static String hash(String password) {
        try {
            // The same password always gives the same 44-character string: 32 digest bytes in
            // Base64 with no line break.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
