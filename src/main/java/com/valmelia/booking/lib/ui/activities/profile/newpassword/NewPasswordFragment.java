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

import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.utils.AppUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import org.apache.commons.lang3.StringUtils;

import app.booking.common.lib.ResId;
import app.booking.common.lib.ResLayout;
import app.booking.common.lib.ResString;
import app.booking.common.lib.ui.base.BaseFragment;
import app.rx.binding.widget.TextViewEvents;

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

    NewPasswordPresenter presenter;

    /**
     * A non-null transformation means the text is masked. Clearing it shows plain text and sets
     * the button activated, so going from masked to visible leaves activated true.
     */
    private void togglePasswordVisibility(EditText passwordField, ImageButton hidePasswordButton) {
        boolean isActive = passwordField.getTransformationMethod() != null;
        passwordField.setTransformationMethod(isActive ? null : PasswordTransformationMethod.getInstance());
        // Keeps the caret at the end after the transformation switch.
        AppUtils.moveCursorToEnd(passwordField);
        hidePasswordButton.setActivated(isActive);
    }

    private void injectViews(View fragmentView) {
        passwordField = (EditText) fragmentView.findViewById(ResId.password);
        passwordField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Masking is set after the input type, so the field always starts hidden.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        hidePasswordButton = (ImageButton) fragmentView.findViewById(ResId.button_hide_password);
        saveButton = fragmentView.findViewById(ResId.action_save);
        informationContainer = (ViewGroup) fragmentView.findViewById(ResId.information_container);
        informationText = (TextView) fragmentView.findViewById(ResId.information);

        RxView.a(hidePasswordButton)
                .subscribe(v -> togglePasswordVisibility(passwordField, hidePasswordButton));

        // The save tap and the keyboard Done action feed one stream. The throttle is composed
        // after the merge, so it covers both sources together. The text is read when the event
        // arrives, not when it was typed.
        Observable.merge(RxView.a(saveButton),
                TextViewEvents.editorActionEvents(passwordField)
                        .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(click -> presenter.savePassword(passwordField.getText().toString()));

        // Save is enabled only while StringUtils.j holds for the current text, and this is
        // recomputed on every change.
        TextViewEvents
                .textChangeEvents(passwordField)
                .map(textChange -> StringUtils.j(textChange.text()))
                .subscribe(valid -> saveButton.setEnabled(valid));
    }

    @Override
    public void showPasswordMismatchError() {
        informationText.setText(ResString.password_the_same_error);
        // Nothing in this class hides the container again; later messages only replace its text.
        ViewVisibilityUtils.show(informationContainer);
    }

    /**
     * The host must be NewPasswordActivity, or the cast fails.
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

        // Runs in onCreate, before onCreateView wires the clicks that call the presenter.
        presenter.init(loginManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResLayout.f_new_password, container, false);
        injectViews(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Focus is requested here because the field exists only after onCreateView.
        passwordField.requestFocus();
    }

    @Override
    public void showError(BookingException e) {
        informationText.setText(new BookingErrorResolver().getErrorMessage(e));
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }
}
