/*
 * Shows one password field with a visibility toggle and a save action, and passes the entered text
 * to NewPasswordPresenter.savePassword. The presenter is given the injected LoginManager in
 * onCreate. Views are bound and the Rx subscriptions are made in onCreateView, so they are made
 * again each time the view is created. The presenter answers through the NewPasswordView methods:
 * errors and the validation hint appear in the information container, progress uses a
 * ProgressDialogFragment, and success hands over to NewPasswordActivity.finishWithSuccess.
 */
package com.valmelia.booking.lib.ui.activities.profile.newpassword;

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
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import org.apache.commons.lang3.StringUtils;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;
import com.jakewharton.rxbinding.widget.RxTextView;

import rx.Observable;

public class NewPasswordFragment extends BaseFragment implements NewPasswordView {

    public static NewPasswordFragment newInstance() {
        return new NewPasswordFragment();
    }

    @Inject
    LoginManager loginManager;

    private EditText passwordField;
    private ImageButton hidePasswordButton;
    private View saveButton;

    private TextView informationText;
    private ViewGroup informationContainer;

    @InjectPresenter
    NewPasswordPresenter presenter;

    /**
     * The current transformation method is the only state kept. A non-null method means the text
     * is masked, so masking is removed and the button is marked activated; otherwise masking is
     * restored and the button deactivated. Example: on the first click after injectViews the field
     * is masked, isActive is true, so the text becomes visible and the button becomes activated.
     * The cursor is then moved to the end of the text.
     */
    private void togglePasswordVisibility(EditText passwordField, ImageButton hidePasswordButton) {
        boolean isActive = passwordField.getTransformationMethod() != null;
        passwordField.setTransformationMethod(isActive ? null : PasswordTransformationMethod.getInstance());
        KeyboardUtils.moveCursorToEnd(passwordField);
        hidePasswordButton.setActivated(isActive);
    }

    private void injectViews(View fragmentView) {
        passwordField = fragmentView.findViewById(R.id.password);
        // The input type is set to the no-suggestions flag only, and masking is applied explicitly
        // afterwards, so the field starts hidden.
        passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        hidePasswordButton = fragmentView.findViewById(R.id.button_hide_password);
        saveButton = fragmentView.findViewById(R.id.action_save);
        informationContainer = fragmentView.findViewById(R.id.information_container);
        informationText = fragmentView.findViewById(R.id.information);

        RxView.clicks(hidePasswordButton)
                .subscribe(v -> togglePasswordVisibility(passwordField, hidePasswordButton));

        // The save button and the keyboard Done action feed one stream, and other editor actions
        // are filtered out. throttleClicks is applied to the merged stream, so both sources share
        // one throttle. The text is read when the event fires.
        Observable.merge(RxView.clicks(saveButton),
                RxTextView.editorActionEvents(passwordField)
                        .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(click -> presenter.savePassword(passwordField.getText().toString()));

        // Save is enabled only while StringUtils.isNotBlank holds for the current text, and this is
        // recomputed on every change.
        RxTextView
                .textChangeEvents(passwordField)
                .map(textChange -> StringUtils.isNotBlank(textChange.text()))
                .subscribe(valid -> saveButton.setEnabled(valid));
    }

    /**
     * Uses the same informationText and informationContainer as showError, so whichever is called
     * last sets the text. Nothing in this class hides the container again.
     */
    @Override
    public void showPasswordMismatchError() {
        informationText.setText(R.string.password_the_same_error);
        ViewVisibilityUtils.show(informationContainer);
    }

    /**
     * The host must be a NewPasswordActivity, and getActivity must not be null here, or the cast
     * and call fail.
     */
    @Override
    public void onPasswordChanged() {
        ((NewPasswordActivity) getActivity()).finishWithSuccess();
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate and before onCreateView, so the presenter has its LoginManager
        // before any save subscription exists.
        presenter.init(loginManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_new_password, container, false);
        injectViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordField.requestFocus();
    }

    @Override
    public void showError(BookingException e) {
        // A new BookingErrorResolver turns the exception into text, which is shown inline rather
        // than in a dialog.
        informationText.setText(new BookingErrorResolver().getErrorMessage(e));
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }
}
