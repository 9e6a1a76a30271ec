package com.valmelia.booking.lib.model;

/**
 * What a sign-in sends: the account's profile, company id (business only), e-mail, password and
 * the brand's app id.
 */
public class UserDetails {

    private final Profile profile;
    private final String companyId;
    private final String email;
    private final String password;
    private final String appId;

    public UserDetails(Profile profile, String companyId, String email, String password, String appId) {
        this.profile = profile;
        this.companyId = companyId;
        this.email = email;
        this.password = password;
        this.appId = appId;
    }

    public String getPassword() {
        return password;
    }
}
