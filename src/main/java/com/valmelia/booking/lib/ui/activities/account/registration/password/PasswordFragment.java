/*
 * Collects the new password during registration, with a show/hide toggle, and hands the field text
 * to PasswordPresenter. The keyboard's Next action submits through an RxTextView stream filtered
 * to IME_ACTION_NEXT.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.password;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInjector;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;

public class PasswordFragment extends RegistrationFragment implements PasswordView {

    @InjectPresenter
    PasswordPresenter presenter;

    RegistrationInjector injector;

    private EditText passwordField;
    private ImageButton hidePasswordButton;


    public static PasswordFragment newInstance() {
        return new PasswordFragment();
    }


    @Override
    public void setPassword(String password) {

    }

    @Override
    public void submit() {
        // The field text is sent unmodified. Checks on it are left to the presenter.
        presenter.submitPassword(passwordField.getText().toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_password_set, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hidePasswordButton = view.findViewById(R.id.button_hide_password);
        passwordField = view.findViewById(R.id.edit_password);
        // The field is given the Next action so the keyboard emits IME_ACTION_NEXT, which is the
        // only action the filter below accepts.
        passwordField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // The toggle links the button to the field's masking. It needs both views looked up first.
        KeyboardUtils.setupPasswordToggle(passwordField, hidePasswordButton);
        // Only emissions whose actionId() equals IME_ACTION_NEXT trigger submit.
        RxTextView.editorActionEvents(passwordField).filter(event -> event.actionId() == EditorInfo.IME_ACTION_NEXT)
                .subscribe(event -> submit());
    }

}
