/*
 * Mutable user record returned by sign-in; the token is set afterwards from the login response
 * rather than arriving with the user. isAccountVisible is true only for the business profile, so a
 * null profile counts as not business.
 */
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

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * With its dial code, e.g. "+447911123456".
     */
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The business account number (company id); none for a private account.
     */
    public String getAccount() {
        return account;
    }

    public boolean isAccountVisible() {
        return profile == Profile.BUSINESS;
    }

    public Profile getProfile() {
        return profile;
    }

    /**
     * Set by EchoAuthService.login from the login response.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
