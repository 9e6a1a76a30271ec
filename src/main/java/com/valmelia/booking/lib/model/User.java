package com.valmelia.booking.lib.model;

/**
 * A signed-in user as the web service returns it, with the session token it issued.
 */
public class User {

    private String name;
    private String email;
    private String phone;
    private String account;
    private Profile profile;
    private String token;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Profile getProfile() {
        return profile;
    }

    public Account getAccount() {
        return new Account(account, profile);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
