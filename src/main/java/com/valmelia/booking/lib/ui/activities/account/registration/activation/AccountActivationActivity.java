/*
 * The business-account activation screen. It wires two Moxy presenters: RegistrationPresenter is
 * initialised with the injected services, and AccountActivationPresenter is attached to it and to
 * loginManager. onCreate shows the "activation link sent" state, binds the views, then uses any
 * credentials in the intent to start activation. The presenters drive the screen back through the
 * view methods, which switch containers, messages and buttons on and off. They also navigate to
 * auth or to the main screen. A private fragment path, showDialogFragment plus
 * dismissDialogIfShown, lets the back button close an error dialog before leaving.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationView;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import core.booking.lib.common.SessionHelper;
import app.booking.lib.core.mvp.BaseView;
import app.booking.lib.core.ui.base.BaseActivity;

import org.apache.commons.lang3.StringUtils;

public class AccountActivationActivity extends BaseActivity implements BaseView, RegistrationView, ActivationView {

    private ViewGroup accountTypesContainer;
    private View personalButton;
    private View businessButton;
    private ViewGroup linkOptionsContainer;
    private View resendButton;
    private View continueButton;
    private ViewGroup reLoginOptionsContainer;
    private TextView shortMessage;
    private TextView longMessage;
    private View noButton;
    private View yesButton;

    @InjectPresenter
    RegistrationPresenter registrationPresenter;

    @InjectPresenter
    AccountActivationPresenter activationPresenter;

    @Inject
    WsClient wsClient;
    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator syncNotificator;
    @Inject
    SessionHelper sessionHelper;

    @Override
    protected void injectViews() {
        configureToolbar(true, getString(R.string.company_name));
        accountTypesContainer = findViewById(R.id.account_types_buttons_container);
        personalButton = findViewById(R.id.button_account_personal);
        businessButton = findViewById(R.id.button_account_business);
        linkOptionsContainer = findViewById(R.id.link_options_container);
        continueButton = findViewById(R.id.button_continue);
        resendButton = findViewById(R.id.button_resend);
        reLoginOptionsContainer = findViewById(R.id.re_login_options_container);
        yesButton = findViewById(R.id.action_yes);
        noButton = findViewById(R.id.action_no);
        longMessage = findViewById(R.id.text_long_message);
        shortMessage = findViewById(R.id.text_short_message);

        // Every button goes through ClickTransformers.throttleClicks() before it reaches a presenter. Resend and
        // continue go to the registration presenter; the others go to the activation presenter.
        RxView.clicks(resendButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> registrationPresenter.resend());
        RxView.clicks(continueButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> registrationPresenter.continueRegistration());
        RxView.clicks(personalButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> activationPresenter.selectPersonalAccount());
        RxView.clicks(businessButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> activationPresenter.selectBusinessAccount());
        RxView.clicks(noButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> activationPresenter.continueToMain());
        RxView.clicks(yesButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe((__) -> activationPresenter.logOut());
    }

    /**
     * Back first closes an error dialog if one is shown and stays on the screen. Otherwise it
     * finishes: without valid auth info it opens the welcome screen first, and with valid auth it
     * reports RESULT_OK to the caller.
     */
    @Override
    public void onBackPressed() {
        if (dismissDialogIfShown()) return;
        if (!loginManager.hasCorrectAuthInfo()) {
            startActivity(WelcomeActivity.intent(this));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_account_activation);
        // The registration presenter must be initialised before the activation presenter is
        // attached to it. activateAccount, reached through prefillFromIntent, writes into that
        // presenter.
        registrationPresenter.init(wsClient, loginManager, syncProcessor, syncNotificator, sessionHelper);
        activationPresenter.attach(registrationPresenter, loginManager);
        activationPresenter.showActivationLinkSent(getIntent().getStringExtra("extra_email"));
        injectViews();
        // Runs last, after both presenters are wired, so activation can use them.
        prefillFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        prefillFromIntent(intent);
    }

    /**
     * Activation starts only when the account number is not blank; null, empty or whitespace-only
     * values leave the link-sent state in place. Email and password are passed on as given and may
     * be null.
     */
    private void prefillFromIntent(Intent intent) {
        if (StringUtils.isNotBlank(intent.getStringExtra("extra_account_number"))) {
            activationPresenter.activateAccount(
                    intent.getStringExtra("extra_account_number"),
                    intent.getStringExtra("extra_email"),
                    intent.getStringExtra("extra_password")
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both analytics events are logged on every resume, including a return from the error
        // dialog or another screen.
        AnalyticsLogger.logEvent("RegistrationBAActivation", null);
        AnalyticsParams params = new AnalyticsParams();
        params.putString("screen_name", "Registration_BA_activation");
        AnalyticsLogger.logEvent("booking_screen_view", params.build());
    }

    @Override
    public void setLinkOptionsVisible(boolean visible) {
        linkOptionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReLoginOptionsVisible(boolean visible) {
        reLoginOptionsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setResendButtonVisible(boolean visible) {
        resendButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void navigateToAuth(String number, String email, boolean personal) {
        // NEW_TASK plus CLEAR_TASK makes the auth screen the only activity in a fresh task, so
        // back cannot return here or to anything under it.
        startActivity(AuthActivity.createIntentWithAccount(this, personal, true, number, email).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void setAccountTypesVisible(boolean visible) {
        accountTypesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAccountActivated() {
        loginManager.clearBusinessRegistrationData();
        setResult(RESULT_OK);
        startActivity(navigationManager.createMainIntent(this, false));
        finish();
    }

    @Override
    public void setShortMessage(String shortMessage) {
        this.shortMessage.setText(shortMessage);
    }

    @Override
    public void setHomeButtonVisible(boolean visible) {
        // Hides or shows the toolbar's up arrow. The presenter hides it in the re-login and
        // account-type states.
        getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
    }

    @Override
    public void showError(BookingException exception) {
        // Goes through showDialogFragment so that back press can close the error dialog.
        showDialogFragment(CommunicationErrorDialog.newInstance(DialogOptions.create().setException(exception).setTitle(getString(R.string.company_name)), null));
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }

    @Override
    public void setLongMessage(String longMessage) {
        this.longMessage.setText(longMessage);
    }

    // Closes the dialog added by showDialogFragment, if one is shown
    private boolean dismissDialogIfShown() {
        // Looks up the tag that showDialogFragment uses, so only dialogs added there are closed on back.
        BaseDialogFragment dialog = (CommunicationErrorDialog) getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        // Returning true tells onBackPressed to stop here, so one back press closes the dialog
        // without finishing the activity.
        if (dialog != null) {
            dialog.dismissDialog();
            return true;
        }
        return false;
    }

    /**
     * replace() puts the dialog in the root content container and removes any fragment already
     * there. It uses the same "dialog_fragment" tag that dismissDialogIfShown searches for.
     * commit() is asynchronous, so the fragment can be found by tag only once the transaction has
     * run.
     */
    public void showDialogFragment(Fragment dialogFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, dialogFragment, "dialog_fragment");
        transaction.commit();
    }

    /**
     * Opens the screen with only an email, so it stays in the link-sent state and no activation
     * runs.
     */
    public static Intent createIntentWithEmail(Context context, String email) {
        return new Intent(context, AccountActivationActivity.class)
                .putExtra("extra_email", email);
    }

    /**
     * Carries all three values, so prefillFromIntent calls activateAccount when the account number
     * is not blank.
     */
    public static Intent createIntentWithCredentials(Context context, String accountNumber, String email, String password) {
        return new Intent(context, AccountActivationActivity.class)
                .putExtra("extra_account_number", accountNumber)
                .putExtra("extra_email", email)
                .putExtra("extra_password", password);
    }
}
