/*
 * Holds the registration data and advances the steps through a BehaviorSubject that the
 * registration screen turns into fragments. Step presenters validate their input and call the
 * matching on...Entered method. The password step makes the service register and then emits the
 * code step. Confirming the code, continuing an activation or choosing the business account signs
 * in through LoginManager off the main thread. init must run before start and before any network
 * call, because the client and the login manager are set there. Every failure hides the progress
 * and shows one error.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpFacade;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.UserDetails;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumber.AccountNumberListener;

import org.apache.commons.lang3.StringUtils;

import core.booking.lib.common.SessionHelper;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * The registration's data and steps: (account number,) name, e-mail, password, then the
 * confirmation and the sign-in; also the business account's activation (resend, continue).
 */
@InjectViewState
public class RegistrationPresenter extends MvpPresenter<RegistrationView> implements AccountNumberListener {

    public static final String TAG = "registration";
    /**
     * The step numbers also serve as fragment tags in the screen. STEP_ACCOUNT_NUMBER comes first
     * only for business accounts.
     */
    public static final int STEP_ACCOUNT_NUMBER = 0, STEP_NAME = 1, STEP_EMAIL = 2, STEP_PASSWORD = 3, STEP_CODE = 4;

    /**
     * Keeps the latest step so a resubscribing screen gets it at once. hasValue also tells start
     * whether the flow has already begun.
     */
    private final BehaviorSubject<Integer> steps = BehaviorSubject.create();
    private WsClient wsClient;
    private LoginManager loginManager;
    /**
     * Stays private unless init finds a waiting business registration or start picks business.
     */
    private Profile profile = Profile.PRIVATE;
    private String accountNumber, name, email, password, registrationId;

    /**
     * The registration flow shown now (the registration screen's presenter).
     */
    public static RegistrationPresenter current() {
        // Returns whatever the store holds under TAG, so it depends on the registration screen
        // having created its presenter first.
        return (RegistrationPresenter) MvpFacade.getInstance().getPresenterStore().get(TAG);
    }

    /**
     * Takes the credentials of a business account waiting for its activation, if there is one.
     */
    public void init(WsClient wsClient, LoginManager loginManager, SyncProcessor syncProcessor, SyncProcessor.SyncNotificator syncNotificator, SessionHelper sessionHelper) {
        this.wsClient = wsClient;
        this.loginManager = loginManager;
        // A stored business registration preloads its number, e-mail and password, which lets
        // continueRegistration sign in without asking for them again.
        UserDetails waiting = loginManager.getBusinessRegistrationData();
        if (waiting != null) {
            profile = Profile.BUSINESS;
            accountNumber = waiting.getCompanyId();
            email = waiting.getEmail();
            password = waiting.getPassword();
        }
    }

    public void start(boolean business) {
        // Only the first call sets the type and the first step; later calls, such as after a
        // rotation, leave the flow where it is. A business start begins at the account number and
        // a private one at the name.
        if (!steps.hasValue()) {
            profile = business ? Profile.BUSINESS : Profile.PRIVATE;
            steps.onNext(business ? STEP_ACCOUNT_NUMBER : STEP_NAME);
        }
    }

    public Observable<Integer> steps() {
        return steps;
    }

    @Override
    public void onAccountNumberEntered(String accountNumber) {
        // A blank number keeps the user on this step with a validation error. Any other value is
        // stored trimmed, so " 12 " becomes "12".
        if (StringUtils.isBlank(accountNumber)) {
            getViewState().showError(new ValidationException.Builder().setCode(ValidationException.EMPTY_ACCOUNT_NUMBER).build());
            return;
        }
        this.accountNumber = accountNumber.trim();
        steps.onNext(STEP_NAME);
    }

    public void onNameEntered(String name) {
        this.name = name;
        steps.onNext(STEP_EMAIL);
    }

    public void onEmailEntered(String email) {
        this.email = email;
        steps.onNext(STEP_PASSWORD);
    }

    /**
     * The last input: the service starts the registration and sends its confirmation code.
     */
    public void onPasswordEntered(String password) {
        this.password = password;
        getViewState().showProgress();
        // For a private profile the number is null unless init or a setter filled it. The returned
        // id is stored before the code step is emitted, so that step's fragment can read it.
        wsClient.register(profile, accountNumber, name, email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(id -> {
                    getViewState().hideProgress();
                    registrationId = id;
                    steps.onNext(STEP_CODE);
                }, this::onError);
    }

    public void onCodeConfirmed(String code) {
        signIn();
    }

    public void resend() {
        getViewState().showProgress();
        // Resends the activation for the stored number and e-mail; success only hides the
        // progress.
        wsClient.resendActivation(accountNumber, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> getViewState().hideProgress(), this::onError);
    }

    /**
     * Signs in to the activated account; without its password, the login form takes over.
     */
    public void continueRegistration() {
        // Without a stored password no sign-in is possible here, so the login form opens with
        // empty strings in place of missing values.
        if (password == null) {
            getViewState().navigateToAuth(StringUtils.defaultString(accountNumber), StringUtils.defaultString(email), false);
        } else {
            signIn();
        }
    }

    /**
     * Stays with the signed-in personal account, or goes on with the activated business one.
     */
    public void selectAccountType(boolean personal) {
        if (personal) {
            getViewState().onAccountActivated();
        } else {
            continueRegistration();
        }
    }

    private void signIn() {
        getViewState().showProgress();
        // Only business profiles pass the account number to login. The call blocks, so it runs on
        // the io scheduler and its outcome is delivered on the main thread.
        Observable.fromCallable(() -> loginManager.login(profile, profile == Profile.BUSINESS ? accountNumber : null, email, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> {
                    getViewState().hideProgress();
                    // onAccountActivated comes only after a successful sign-in, so the success
                    // dialog never appears without a signed-in user.
                    getViewState().onAccountActivated();
                }, this::onError);
    }

    /**
     * This is the shared failure path: the progress shown by the failing call is always hidden
     * before the error is shown.
     */
    private void onError(Throwable error) {
        getViewState().hideProgress();
        getViewState().showError(BookingException.of(error));
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getName() {
        return name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getEmail() {
        return email;
    }

    /**
     * These setters hold data gathered outside the step methods; continueRegistration and signIn
     * use whatever values were set last.
     */
    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
