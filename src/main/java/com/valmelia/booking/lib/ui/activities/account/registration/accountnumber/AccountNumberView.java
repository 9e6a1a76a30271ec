/*
 * Commands for the account number step: submitting, showing the number together with its four
 * parts, and showing the account's details.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.accountnumber;

public interface AccountNumberView {

    void submitAccountNumber();

    void showAccountNumber(String accountNumber, String firstPart, String secondPart, String thirdPart, String fourPart);

    void showAccountDetails(String accountNumber, String period);
}
