/*
 * Hosts the registration flow. It wires the shared RegistrationPresenter, starts it with the
 * account type from the intent, and swaps in one fragment per step that the presenter's step
 * stream emits. The presenter is global under its TAG, so it survives recreation and the step
 * fragments reach it through RegistrationPresenter.current(). The view callbacks end the flow:
 * success shows a dialog that leads to the main screen, errors show a communication error dialog,
 * and a missing password hands over to the login screen.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.arellomobile.mvp.presenter.PresenterType;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.accountnumber.AccountNumberFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.confirmcode.ConfirmationCodeFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.email.EmailFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.name.NameFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.password.PasswordFragment;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;

import app.booking.lib.core.ui.base.BaseActivity;
import core.booking.lib.common.SessionHelper;
import rx.Subscription;

/**
 * Hosts the registration's steps, one at a time, and ends in the success dialog and the main
 * screen.
 */
public class RegistrationActivity extends BaseActivity implements RegistrationView {

    /**
     * GLOBAL with a fixed tag is what lets RegistrationPresenter.current() find this instance from
     * the step fragments and their presenters.
     */
    @InjectPresenter(type = PresenterType.GLOBAL, tag = RegistrationPresenter.TAG)
    RegistrationPresenter presenter;

    @Inject
    WsClient wsClient;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator syncNotificator;
    @Inject
    SessionHelper sessionHelper;

    /**
     * Kept so that onDestroy can stop step updates from reaching a destroyed activity while the
     * presenter lives on.
     */
    private Subscription steps;

    public static Intent intent(Context context, boolean businessAccount) {
        return new Intent(context, RegistrationActivity.class).putExtra("business", businessAccount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_registration);
        configureToolbar(true, getString(R.string.register_button_label));
        presenter.init(wsClient, loginManager, syncProcessor, syncNotificator, sessionHelper);
        // start ignores the extra once a step exists, so a recreated activity keeps the current
        // step instead of restarting the flow.
        presenter.start(getIntent().getBooleanExtra("business", false));
        // steps is a BehaviorSubject, so subscribing replays the current step at once and rebuilds
        // the screen after recreation.
        steps = presenter.steps().subscribe(this::showStep);
    }

    private void showStep(int step) {
        // The step number is the fragment tag, so step 2 gets the tag "2". After recreation the
        // fragment manager restores the fragment under that tag, and the check skips a second
        // replace.
        String tag = String.valueOf(step);
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, newStep(step), tag).commit();
        }
    }

    private Fragment newStep(int step) {
        switch (step) {
            case RegistrationPresenter.STEP_ACCOUNT_NUMBER:
                // This step receives the number the presenter already holds, such as one preloaded
                // from a waiting business registration.
                return AccountNumberFragment.newInstance(presenter.getAccountNumber(), true);
            case RegistrationPresenter.STEP_NAME:
                return NameFragment.newInstance();
            case RegistrationPresenter.STEP_EMAIL:
                return EmailFragment.newInstance();
            case RegistrationPresenter.STEP_PASSWORD:
                return PasswordFragment.newInstance();
            default:
                // STEP_CODE, and any value not matched above, shows the code confirmation.
                return ConfirmationCodeFragment.newInstance();
        }
    }

    @Override
    protected void onDestroy() {
        steps.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onAccountActivated() {
        // The message names the e-mail held by the presenter, and closing the dialog opens the
        // main screen.
        showDialog(SuccessDialogFragment.newInstance(getString(R.string.registration_success_title),
                getString(R.string.registration_success_message, presenter.getEmail()),
                () -> startActivity(navigationManager.createMainIntent(this, true))));
    }

    @Override
    public void navigateToAuth(String number, String email, boolean personal) {
        // !personal turns the flag into the business flag that AuthActivity takes. From
        // continueRegistration the strings arrive as empty rather than null.
        startActivity(AuthActivity.createIntentWithAccount(this, true, !personal, number, email));
    }

    @Override
    public void showError(BookingException exception) {
        showDialog(CommunicationErrorDialog.newInstance(DialogOptions.create().setException(exception).setTitle(getString(R.string.register_button_label)), null));
    }
}
