/*
 * Chooses which activation state the screen shows and carries out its actions. attach has to come
 * first, because every method except showActivationLinkSent and continueToMain uses the stored
 * RegistrationPresenter or LoginManager. activateAccount saves the business credentials into the
 * registration presenter. It then picks a state from the login status: activated with links,
 * already logged in as business, or choose an account type. Each state is a series of view-state
 * calls for the messages and container visibility. The button actions hand account-type choices to
 * the registration presenter, log out, or finish activation.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import com.arellomobile.mvp.InjectViewState;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationPresenter;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import com.valmelia.booking.lib.R;
import com.arellomobile.mvp.MvpPresenter;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class AccountActivationPresenter extends MvpPresenter<ActivationView> {

    private RegistrationPresenter registrationPresenter;
    private LoginManager loginManager;

    public void attach(RegistrationPresenter registrationPresenter, LoginManager loginManager) {
        this.registrationPresenter = registrationPresenter;
        this.loginManager = loginManager;
    }

    public void logOut() {
        // The logout runs on an io thread and its result is handled on the main thread before
        // navigating. Account number and email come from the registration presenter, with null
        // replaced by an empty string. false marks the account as not personal.
        loginManager.logoutObservable(Profile.BUSINESS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    getViewState().navigateToAuth(StringUtils.defaultString(registrationPresenter.getAccountNumber()), StringUtils.defaultString(registrationPresenter.getEmail()), false);
                    AnalyticsLogger.logEvent("logOut", null);
                });
    }

    public void activateAccount(String accountNumber, String email, String password) {
        registrationPresenter.setProfile(Profile.BUSINESS);
        registrationPresenter.setAccountNumber(accountNumber);
        registrationPresenter.setEmail(email);
        registrationPresenter.setPassword(password);
        // Not authenticated shows the activated message. Logged in as business asks whether to log
        // in as the new account. Logged in as private asks for the account type. If auth is valid
        // but neither profile matches, the view keeps its current state; the credentials have
        // already been stored either way.
        if (!loginManager.hasCorrectAuthInfo()) {
            showActivatedMessage(accountNumber, email);
        } else if (loginManager.isLoggedInAs(Profile.BUSINESS)) {
            showAlreadyLoggedIn(accountNumber);
        } else if (loginManager.isLoggedInAs(Profile.PRIVATE)) {
            showSelectAccountType(accountNumber, email);
        }
    }

    private void showSelectAccountType(String accountNumber, String email) {
        getViewState().setLongMessage(ResourceStrings.format(R.string.account_activated_message, accountNumber, email));
        getViewState().setShortMessage(ResourceStrings.getString(R.string.select_account_type));
        getViewState().setLinkOptionsVisible(false);
        getViewState().setReLoginOptionsVisible(false);
        getViewState().setAccountTypesVisible(true);
        getViewState().setHomeButtonVisible(false);
    }

    private void showActivatedMessage(String accountNumber, String email) {
        getViewState().setLongMessage(ResourceStrings.format(R.string.account_activated_message, accountNumber, email));
        getViewState().setShortMessage(null);
        getViewState().setLinkOptionsVisible(true);
        // Only this state hides the resend button. showActivationLinkSent and
        // showSelectAccountType leave its visibility unchanged.
        getViewState().setResendButtonVisible(false);
        getViewState().setReLoginOptionsVisible(false);
        getViewState().setAccountTypesVisible(false);
    }

    private void showAlreadyLoggedIn(String accountNumber) {
        User currentUser = loginManager.getCurrentUser();
        // The long message names the current user and the account they are logged into. The short
        // message names the account from the intent, which the Yes (log out) and No (continue)
        // buttons act on.
        getViewState().setLongMessage(ResourceStrings.format(R.string.you_already_logged, currentUser.getName(), loginManager.getCurrentAccountInfo().getAccountNumber()));
        getViewState().setShortMessage(ResourceStrings.format(R.string.login_as_new_account, accountNumber));
        getViewState().setLinkOptionsVisible(false);
        getViewState().setReLoginOptionsVisible(true);
        getViewState().setAccountTypesVisible(false);
        getViewState().setHomeButtonVisible(false);
    }

    public void selectPersonalAccount() {
        // true selects the personal account type; selectBusinessAccount passes false.
        registrationPresenter.selectAccountType(true);
    }
    public void selectBusinessAccount() {
        registrationPresenter.selectAccountType(false);
    }

    public void continueToMain() {
        getViewState().onAccountActivated();
    }

    public void showActivationLinkSent(String email) {
        // This is the first state shown from onCreate. Passing null to setShortMessage clears any
        // earlier short text, and the link options container holds resend and continue.
        getViewState().setLongMessage(ResourceStrings.format(R.string.we_sent_activation_link, email));
        getViewState().setShortMessage(null);
        getViewState().setLinkOptionsVisible(true);
        getViewState().setReLoginOptionsVisible(false);
        getViewState().setAccountTypesVisible(false);
    }
}
