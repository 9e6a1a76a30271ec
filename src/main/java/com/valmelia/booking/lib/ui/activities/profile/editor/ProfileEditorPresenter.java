/*
 * Holds the profile editor logic and drives the view only through getViewState. init must supply
 * the login manager, country code helper and remote config before the user is observed or a save
 * is made. observeCurrentUser binds each emitted user into the view and records the selected
 * country code, which the selector and save flows then read and update. onSaveClicked validates
 * the name and then the full phone number, writes them into the current user and submits it.
 * Progress, finish and error results go back to the view on the main thread.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.model.ParsedPhone;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import com.valmelia.booking.lib.services.RemoteConfig;
import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.SerialSubscription;

@InjectViewState
public class ProfileEditorPresenter extends MvpPresenter<ProfileEditorView> {

    private LoginManager loginManager;
    private CountryCodeHelper countryCodeHelper;
    private RemoteConfig appConfig;
    /**
     * Set by bindUser and onCountryCodeSelected. onSaveClicked dereferences it to prefix the dial
     * code.
     */
    private CountryCode selectedCountryCode;
    private final SerialSubscription userSubscription = new SerialSubscription();

    /**
     * Email and account are always shown read-only. Whether the name can be edited comes from
     * remote config.
     */
    private void bindUser(User user) {
        getViewState().setMailText(user.getEmail());
        getViewState().setMailEnabled(false);
        getViewState().setNameEnabled(appConfig.isNameEditable());
        getViewState().setNameText(user.getName());

        String phone = user.getPhone();
        // A stored phone is split into country code and local number. With no phone, the code
        // falls back to the configured default country and the phone text stays blank.
        if (org.apache.commons.lang3.StringUtils.isNotBlank(phone)) {
            ParsedPhone parsedPhone = countryCodeHelper.parsePhone(phone);
            selectedCountryCode = parsedPhone.getCountryCode();
            phone = parsedPhone.getNumber();
        } else {
            selectedCountryCode = countryCodeHelper.findCountryCode(appConfig.getDefaultCountry());
        }

        getViewState().showCountryCode(selectedCountryCode);
        getViewState().setPhoneText(phone);
        getViewState().setAccountText(user.getAccount());
        getViewState().setAccountEnabled(false);
        getViewState().setAccountVisible(user.isAccountVisible());
    }

    public void init(LoginManager loginManager, CountryCodeHelper countryCodeHelper, RemoteConfig appConfig) {
        this.loginManager = loginManager;
        this.countryCodeHelper = countryCodeHelper;
        this.appConfig = appConfig;
    }

    public void onChangePasswordClicked() {
        getViewState().openChangePassword();
        AnalyticsLogger.logEvent("changePassword", null);
    }

    public void onCountryCodeClicked() {
        getViewState().openCountryCodeSelector(selectedCountryCode);
    }

    /**
     * Clears the phone text, since the old local number was entered for a different dial code.
     */
    public void onCountryCodeSelected(CountryCode selectedCountryCode) {
        this.selectedCountryCode = selectedCountryCode;
        getViewState().showCountryCode(selectedCountryCode);
        getViewState().setPhoneText(null);
        // focus the phone input after a short delay
        Observable.timer(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(aLong -> getViewState().focusPhoneInput());
    }

    public void onSaveClicked(String name, String phone) {
        getViewState().hideInformation();
        // The dial code is added in front of the local number, e.g. "+33" and "612345678" give
        // "+33612345678". That full string is validated and saved.
        phone = selectedCountryCode.getDialCode() + phone;
        boolean showNameError = false;
        // Starts as true, so any failed phone check marks the phone field. Only the success path
        // and the invalid-name path reset it.
        boolean showPhoneError = true;
        boolean nameValid = BookingBusinessLogic.isNameValid(name);

        if (nameValid) {
            BookingBusinessLogic.PhoneValidationResult result;
            // Private profiles accept only mobile numbers. Other profiles pass null instead of a
            // type list.
            if (loginManager.getCurrentUser().getProfile() == Profile.PRIVATE) {
                result = BookingBusinessLogic.validatePhoneNumber(phone, new BookingBusinessLogic.PhoneType[]{BookingBusinessLogic.PhoneType.MOBILE});
            } else {
                result = BookingBusinessLogic.validatePhoneNumber(phone, (BookingBusinessLogic.PhoneType[]) null);
            }

            if (result == BookingBusinessLogic.PhoneValidationResult.VALID) {
                // The current user object is changed in place before submitting, so the new name
                // and phone are set on it even if the request fails.
                User user = loginManager.getCurrentUser();
                user.setName(name);
                user.setPhone(phone);

                // The request runs on the io scheduler, and progress, finish and error are handled
                // on the main thread. doOnSubscribe shows progress when the subscription starts.
                loginManager.profileChangedAsObservable(user)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(() -> getViewState().showProgress())
                        .subscribe(response -> {
                            getViewState().hideProgress();
                            getViewState().finishWithSuccess();
                            AnalyticsParams sp = new AnalyticsParams();
                            sp.putString("success", "true");
                            AnalyticsLogger.logEvent("saveNewProfile", sp.build());

                        }, throwable -> {
                            getViewState().hideProgress();
                            getViewState().showError(new BookingException(throwable));
                            AnalyticsParams sp = new AnalyticsParams();
                            sp.putString("success", "false");
                            AnalyticsLogger.logEvent("saveNewProfile", sp.build());
                        });

                // Cleared as soon as the save is submitted, without waiting for its result.
                showPhoneError = false;
            } else {
                // Only these two results get a message. Any other non-valid result just logs the
                // failure and marks the phone field.
                switch (result) {
                    case NOT_VALID:
                        getViewState().showInformation(ResourceStrings.getString(R.string.error_p_phone));
                        break;
                    case VALID_BUT_INAPPROPRIATE:
                        getViewState().showInformation(ResourceStrings.getString(R.string.error_p_phone_inappropriate));
                        break;
                }
                AnalyticsParams sp = new AnalyticsParams();
                sp.putString("success", "false");
                AnalyticsLogger.logEvent("saveNewProfile", sp.build());
            }

        } else {
            // An invalid name skips phone validation, so only the name field is marked.
            getViewState().showInformation(ResourceStrings.getString(R.string.error_p_name));
            AnalyticsParams sp = new AnalyticsParams();
            sp.putString("success", "false");
            AnalyticsLogger.logEvent("saveNewProfile", sp.build());
            showPhoneError = false;
            showNameError = true;
        }

        // Both flags are always pushed, which clears error marks left over from an earlier
        // attempt.
        getViewState().showNameError(showNameError);
        getViewState().showPhoneError(showPhoneError);
    }

    public void observeCurrentUser() {
        // Each user update is bound on the main thread because bindUser touches views.
        // A new call replaces the previous subscription; the last one ends with the presenter.
        userSubscription.set(loginManager.getCurrentUserAsObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> bindUser(user)));
    }

    @Override
    public void onDestroy() {
        // Ends the user stream when the presenter itself is destroyed, not when the view detaches.
        userSubscription.unsubscribe();
    }
}
