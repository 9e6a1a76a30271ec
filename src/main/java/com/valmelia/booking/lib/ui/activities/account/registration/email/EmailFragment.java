/*
 * Collects the e-mail address step of registration and hands the typed text to EmailPresenter.
 * Pressing the keyboard's Next action submits. When registration data arrives, the field is
 * prefilled and the cursor is placed at the end.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInjector;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.valmelia.booking.lib.R;

public class EmailFragment extends RegistrationFragment implements EmailView {

    @InjectPresenter
    EmailPresenter presenter;

    RegistrationInjector injector;
    private EditText emailField;


    public static EmailFragment newInstance() {
        return new EmailFragment();
    }


    @Override
    public void setEmail(String email) {

    }

    @Override
    public void submit() {
        // The raw field text, untrimmed, goes to the presenter for validation.
        presenter.submitEmail(emailField.getText().toString());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_email, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = view.findViewById(R.id.edit_email);
        // Returning true consumes every editor action, but only IME_ACTION_NEXT triggers submit.
        // Other actions, such as Done, are swallowed without effect.
        emailField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                submit();
            }
            return true;
        });
        // The action is set after the listener is attached. The order doesn't matter, because the
        // listener is read only when an action fires.
        emailField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    @Override
    public void onRegistrationData(String title, String firstName, String lastName, String registrationId, String phoneInstructions) {
        // The field is filled from the registrationId argument rather than from any name
        // parameter, and the cursor moves to the end so typing appends.
        emailField.setText(registrationId);
        KeyboardUtils.moveCursorToEnd(emailField);
    }
}
