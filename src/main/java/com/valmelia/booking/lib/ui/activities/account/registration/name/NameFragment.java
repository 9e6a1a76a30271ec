/*
 * Collects the name step of registration and hands the field text to NamePresenter when the
 * keyboard's Next action fires. Incoming registration data is passed to the base class first, and
 * then its lastName fills the field.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.name;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFragment;

import com.valmelia.booking.lib.R;

public class NameFragment extends RegistrationFragment implements NameView {

    @InjectPresenter
    NamePresenter presenter;
    private EditText nameField;

    public static NameFragment newInstance() {
        return new NameFragment();
    }

    @Override
    public void submit() {
        // The text is sent as typed. Any checks on it happen in the presenter.
        presenter.submitName(nameField.getText().toString());
    }

    @Override
    public void setName(String name) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_name, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameField = view.findViewById(R.id.edit_name);
        // Every editor action is consumed by returning true, but only IME_ACTION_NEXT submits.
        nameField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                submit();
            }
            return true;
        });
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    @Override
    public void onRegistrationData(String title, String firstName, String lastName, String registrationId, String phoneInstructions) {
        // The base class handles the data before the field is filled, keeping the shared
        // registration behaviour intact.
        super.onRegistrationData(title, firstName, lastName, registrationId, phoneInstructions);
        // Only lastName is shown. The title and firstName are not placed in this field.
        nameField.setText(lastName);
    }
}
