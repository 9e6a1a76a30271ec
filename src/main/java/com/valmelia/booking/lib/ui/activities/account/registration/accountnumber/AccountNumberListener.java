/*
 * Implemented by RegistrationPresenter to take the account number entered in the business step.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumber;

public interface AccountNumberListener {

    void onAccountNumberEntered(String accountNumber);
}
