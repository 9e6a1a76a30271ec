/*
 * Checks the entered code, sends it to one of two server endpoints depending on
 * isVerificationCodeEnabled(), and turns the result into view commands. setup must run before
 * submitCode, since submitCode uses the wsClient and propertiesProvider that setup stores.
 * setRegistrationId supplies the id sent with each request. On both paths progress is shown before
 * the request and hidden in each callback, and a USER_ALREADY_EXISTS server error counts as
 * success. Only the code path logs analytics.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmcode;

import com.arellomobile.mvp.InjectViewState;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.CommunicationException;
import com.valmelia.booking.lib.exception.ValidationException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.request.ConfirmPersonalRegistrationRequest;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.MaskUtils;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import com.arellomobile.mvp.MvpPresenter;
import com.valmelia.booking.lib.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ConfirmationCodePresenter extends MvpPresenter<ConfirmationCodeView> {

    private WsClient wsClient;
    private BookingPropertiesProvider propertiesProvider;
    /**
     * This is null until setRegistrationId runs. It is sent in the request exactly as stored.
     */
    private String registrationId;
    /**
     * This is assigned only through setMask and is read by formatInput.
     */
    private String mask;

    public void submitCode(final String code) {
        // The flag is read once per call, so the empty check, the endpoint and the error code all
        // follow the same mode.
        boolean verificationCodeEnabled = propertiesProvider.isVerificationCodeEnabled();
        if (verificationCodeEnabled) {
            // When StringUtils.isEmpty(code) holds, no request is sent. The message code is 1055 in code mode
            // and 1054 in password mode, the same codes each mode shows for a remote failure.
            if (org.apache.commons.lang3.StringUtils.isEmpty(code)) {
                showValidationError(ValidationException.WRONG_CODE);
                return;
            }
        } else {
            if (org.apache.commons.lang3.StringUtils.isEmpty(code)) {
                showValidationError(ValidationException.WRONG_PASSWORD);
                return;
            }
        }
        // Progress is shown only after the empty check passes, so rejected input never leaves a
        // spinner on screen.
        getViewState().showProgress();
        if (verificationCodeEnabled) {
            // In code mode the id and code go in a ConfirmPersonalRegistrationRequest. The call
            // runs on the io scheduler, and its results come back on the main thread so the view
            // calls happen there.
            wsClient.confirmOldRegistration(new ConfirmPersonalRegistrationRequest(registrationId, code))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                                getViewState().hideProgress();
                                getViewState().onCodeConfirmed(code);
                                AnalyticsParams builder = new AnalyticsParams();
                                builder.putString("success", "true");
                                // The success event is logged only after the view has been told
                                // the code was confirmed.
                                AnalyticsLogger.logEvent("RegistrationCACodeSet", builder.build());
                            },
                            e -> {
                                getViewState().hideProgress();
                                AnalyticsParams builder = new AnalyticsParams();
                                builder.putString("success", "false");
                                builder.putString("error", "remote");
                                AnalyticsLogger.logEvent("RegistrationCACodeSet", builder.build());
                                // The checks run in order. A network error gets the network
                                // message. USER_ALREADY_EXISTS is treated as confirmed. Every
                                // other failure, including errors that are not
                                // CommunicationException, shows the wrong-code error. In the
                                // USER_ALREADY_EXISTS case the event above has already been logged
                                // with success false and error remote, even though the view then
                                // proceeds as confirmed.
                                if (e instanceof CommunicationException && ((CommunicationException) e).isNetworkError()) {
                                    getViewState().showNetworkError((BookingException) e, "");
                                } else if (e instanceof CommunicationException && "USER_ALREADY_EXISTS".equals(((CommunicationException) e).getOriginalType())) {
                                    // Progress was already hidden at the top of this callback, so
                                    // the view moves on exactly as it does on success.
                                    getViewState().onCodeConfirmed(code);
                                } else {
                                    showValidationError(ValidationException.WRONG_CODE);
                                }
                            });
        } else {
            // In password mode the id and code go as separate arguments. Threading and error
            // mapping match the code path, but no analytics events are logged.
            wsClient.confirmRegistration(registrationId, code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                                getViewState().hideProgress();
                                getViewState().onCodeConfirmed(code);
                            },
                            e -> {
                                getViewState().hideProgress();
                                if (e instanceof CommunicationException && ((CommunicationException) e).isNetworkError()) {
                                    getViewState().showNetworkError((BookingException) e, "");
                                } else if (e instanceof CommunicationException && "USER_ALREADY_EXISTS".equals(((CommunicationException) e).getOriginalType())) {
                                    getViewState().onCodeConfirmed(code);
                                } else {
                                    // The only difference from the code path is the error code,
                                    // WRONG_PASSWORD instead of WRONG_CODE.
                                    showValidationError(ValidationException.WRONG_PASSWORD);
                                }
                            });
        }
    }

    /**
     * Wraps the integer code in a ValidationException built through its Builder and hands it to
     * showError. It does not touch progress, so each caller that showed progress hides it first.
     */
    private void showValidationError(int code) {
        ValidationException.Builder builder = new ValidationException.Builder();
        builder.setCode(code);
        ValidationException exception = builder.build();
        getViewState().showError(exception);
    }


    public void setup(WsClient wsClient, BookingPropertiesProvider propertiesProvider) {
        this.wsClient = wsClient;
        this.propertiesProvider = propertiesProvider;
        // The prompt resource and the masking both follow the mode. Code mode gets the code prompt
        // and setPasswordVisible(false), so the text shows plainly with no toggle. Password mode
        // gets the password prompt and a masked field with the toggle.
        int question = propertiesProvider.isVerificationCodeEnabled() ? R.string.enter_the_confirmation_code : R.string.enter_the_confirmation_password;
        getViewState().setQuestion(ResourceStrings.getString(question));
        getViewState().setPasswordVisible(!propertiesProvider.isVerificationCodeEnabled());
    }

    public void formatInput(String s) {
        // The mask is applied to the raw input, and the result is pushed back through setCode,
        // which also moves the cursor to the end.
        String formatted = MaskUtils.applyMask(s, mask);
        getViewState().setCode(formatted);
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the presenter's own teardown, the view state is told to clearState.
        getViewState().clearState();
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
