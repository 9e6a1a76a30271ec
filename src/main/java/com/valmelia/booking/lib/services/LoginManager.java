package com.valmelia.booking.lib.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.AuthService;

/**
 * Signs users in and keeps the current user across restarts.
 */
@Singleton
public class LoginManager {

    private static final String PREFERENCES = "login";
    private static final String KEY_USER = "current_user";

    private final SharedPreferences preferences;
    private final AuthService authService;
    private final Gson gson = new Gson();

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

    public User getCurrentUser() {
        String json = preferences.getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    /** Signs the user out on this device. */
    public void logout() {
        preferences.edit().remove(KEY_USER).apply();
    }

    public boolean hasCorrectAuthInfo() {
        return getCurrentUser() != null;
    }
}
