/*
 * Holds the signed-in account's type code, e-mail and account number as fixed values. isPrivate
 * compares the stored type with Profile.PRIVATE's code, so a type of 0 reads as private and any
 * other value, 1 included, reads as not private.
 */
package com.valmelia.booking.lib.model;

/**
 * The signed-in account: its type (a Profile code), e-mail and account number (business only).
 */
public class AccountInfo {

    private final int type;
    private final String email;
    private final String accountNumber;

    public AccountInfo(int type, String email, String accountNumber) {
        this.type = type;
        this.email = email;
        this.accountNumber = accountNumber;
    }

    public int getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public boolean isPrivate() {
        return type == Profile.PRIVATE.code();
    }
}
