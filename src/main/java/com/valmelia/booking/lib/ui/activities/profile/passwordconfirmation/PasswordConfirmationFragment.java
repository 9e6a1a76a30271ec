/*
 * Asks the user to re-enter the current password and passes it to
 * PasswordConfirmationPresenter.verifyPassword, or starts a reset through requestPasswordReset. It
 * implements both PasswordConfirmationView and PasswordResetView, so it takes the confirmation
 * presenter's callbacks and also drives a PasswordResetPresenter when opening the reset
 * confirmation screen. Hints are shown inline in the information container, while errors are
 * passed to PasswordConfirmationActivity, which shows them in a dialog. Confirmation ends with the
 * activity's finishWithSuccess.
 */
package com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetConfirmActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetPresenter;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetView;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;

public class PasswordConfirmationFragment extends BaseFragment implements PasswordConfirmationView, PasswordResetView {

    public static PasswordConfirmationFragment newInstance() {
        return new PasswordConfirmationFragment();
    }

    @Inject
    LoginManager loginManager;

    @Inject
    WsClient wsClient;

    @InjectPresenter
    PasswordConfirmationPresenter presenter;
    @InjectPresenter
    PasswordResetPresenter passwordResetPresenter;

    private EditText passwordField;
    private ImageButton hidePasswordButton;
    private View resetPasswordButton;
    private View doneButton;

    private TextView informationText;
    private ViewGroup informationContainer;

    private void injectViews(View fragmentView) {
        passwordField = fragmentView.findViewById(R.id.password);
        passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Unlike NewPasswordFragment, the visibility toggle here is wired by
        // KeyboardUtils.setupPasswordToggle at the end of this method.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        hidePasswordButton = fragmentView.findViewById(R.id.button_hide_password);
        resetPasswordButton = fragmentView.findViewById(R.id.action_reset_password);
        doneButton = fragmentView.findViewById(R.id.action_done);
        informationContainer = fragmentView.findViewById(R.id.information_container);
        informationText = fragmentView.findViewById(R.id.information);

        // The Done button and the keyboard Done action both verify the current text through one
        // throttle. No text-change subscription disables the button here, so blank input reaches
        // verifyPassword, which answers it with a type-password hint.
        Observable.merge(RxView.clicks(doneButton),
                RxTextView.editorActionEvents(passwordField)
                        .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(click -> presenter.verifyPassword(passwordField.getText().toString()));

        // Reset has its own throttle. The presenter chooses by account type which of the two reset
        // callbacks below is invoked.
        RxView.clicks(resetPasswordButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(v -> presenter.requestPasswordReset());

        KeyboardUtils.setupPasswordToggle(passwordField, hidePasswordButton);
    }


    /**
     * Invoked for accounts whose type is not Profile.PRIVATE. Only the email is passed to the
     * reset activity, and this screen makes no server call.
     */
    @Override
    public void openPrivatePasswordReset(String email) {
        startActivity(PrivatePasswordResetActivity.createIntent(getContext(), email));
    }

    /**
     * Wrong-password and other hints stay visible, because nothing here hides the container.
     */
    @Override
    public void showInfo(String message) {
        informationText.setText(message);
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void onPasswordResetStatus(int status, String login) {
        // not used
    }

    @Override
    public void onPasswordResetResult(boolean successful, String email, String message) {
        //not used
    }

    @Override
    public void onPasswordResetError(String email, String errorMessage, int accountType) {
        //not used
    }

    /**
     * Called by the presenter only after wsClient.remind succeeds. The account email is passed as
     * login, and the account number is never null because defaultString has been applied to it.
     */
    @Override
    public void openPasswordResetConfirm(String login, String accountNumber) {
        // The reset presenter is started with the private account type before the confirm screen is
        // launched.
        passwordResetPresenter.start(login, accountNumber, Profile.PRIVATE.code());
        startActivity(PasswordResetConfirmActivity.intent(getContext()));
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the reset presenter share the injected WsClient. Both are set up here,
        // before onCreateView wires the buttons that use them.
        presenter.init(loginManager, wsClient);
        passwordResetPresenter.init(wsClient);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_password_confirmation, container, false);
        injectViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordField.requestFocus();
    }

    /**
     * The host must be a PasswordConfirmationActivity and must still be attached, because there is
     * no null check here.
     */
    @Override
    public void onPasswordConfirmed() {
        ((PasswordConfirmationActivity) getActivity()).finishWithSuccess();
    }

    @Override
    public void showError(BookingException e) {
        // getActivity returns null once the fragment is detached, and in that case the error is
        // dropped.
        PasswordConfirmationActivity activity = (PasswordConfirmationActivity) getActivity();
        if (activity != null) {
            activity.showError(e);
        }
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }
}
