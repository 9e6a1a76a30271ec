package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.AccountInfo;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.AuthService;

import app.booking.shared.config.Configuration;
import rx.Observable;

/**
 * Signs users in and keeps the current user across restarts.
 */
@Singleton
public class LoginManager {

    private static final String PREFERENCES = "login";
    private static final String KEY_USER = "current_user";
    private static final String KEY_BUSINESS_REGISTRATION = "business_registration";

    private final SharedPreferences preferences;
    private final AuthService authService;
    private final Gson gson = new Gson();

    @Inject
    private Configuration configuration;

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
        User user = authService.login(details);
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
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
        return Observable.fromCallable(() -> {
            boolean signedIn = isLoggedInAs(profile);
            if (signedIn) {
                preferences.edit().remove(KEY_USER).commit();
            }
            return signedIn;
        });
    }

    public boolean isLoggedInAs(Profile profile) {
        User user = getCurrentUser();
        return user != null && user.getProfile() == profile;
    }

    public AccountInfo getCurrentAccountInfo() {
        User user = getCurrentUser();
        return user == null ? null : new AccountInfo(user.getAccount());
    }

    /**
     * Keeps a business account's credentials while it waits for its activation.
     */
    public void saveBusinessRegistrationData(String accountNumber, String email, String password) {
        UserDetails details = createUserDetails(Profile.BUSINESS, accountNumber, email, password, null);
        preferences.edit().putString(KEY_BUSINESS_REGISTRATION, gson.toJson(details)).apply();
    }

    public UserDetails getBusinessRegistrationData() {
        String json = preferences.getString(KEY_BUSINESS_REGISTRATION, null);
        return json == null ? null : gson.fromJson(json, UserDetails.class);
    }

    public void clearBusinessRegistrationData() {
        preferences.edit().remove(KEY_BUSINESS_REGISTRATION).apply();
    }

    public User getCurrentUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean hasCorrectAuthInfo() {
        return getCurrentUser() != null;
    }
}
