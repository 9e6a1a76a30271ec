/*
 * Collects the confirmation code or password during registration, passes it to
 * ConfirmationCodePresenter, and shows whatever the presenter sends back. onViewCreated binds the
 * views, makes the keyboard's Done action submit, and then calls presenter.setup with the injected
 * wsClient and propertiesProvider, which sets the prompt and the field masking. The registration
 * id comes in through onRegistrationData. The presenter sends whatever id it holds when submit
 * runs, so that call must come first for the request to carry the id. On success the code goes to
 * the registration host through onCodeConfirmed.
 */
package com.valmelia.booking.lib.ui.activities.account.registration.confirmcode;

import android.os.Bundle;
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
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationInjector;
import com.valmelia.booking.lib.utils.KeyboardUtils;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;

public class ConfirmationCodeFragment extends RegistrationFragment implements ConfirmationCodeView {

    RegistrationInjector injector;

    @InjectPresenter
    ConfirmationCodePresenter presenter;
    @Inject
    WsClient wsClient;
    @Inject
    BookingPropertiesProvider propertiesProvider;
    private EditText codeField;
    private ImageButton hidePasswordButton;
    private TextView questionText;

    public static ConfirmationCodeFragment newInstance() {
        return new ConfirmationCodeFragment();
    }

    @Override
    public void clearState() {

    }

    @Override
    public void submit() {
        // Text that holds only whitespace is passed through unchanged, because the presenter
        // rejects only an empty string.
        presenter.submitCode(codeField.getText().toString());
    }

    @Override
    public void setCode(String code) {
        codeField.setText(code);
        // Moving the cursor after setText lets further typing append to the formatted value
        // instead of starting at position 0.
        KeyboardUtils.moveCursorToEnd(codeField);
    }

    @Override
    public void setPasswordVisible(boolean visible) {
        hidePasswordButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // With visible true the toggle button shows and the text is masked. With false the button
        // is gone and the transformation is cleared, so the text shows plainly. The presenter
        // passes true in password mode.
        codeField.setTransformationMethod(visible ? PasswordTransformationMethod.getInstance() : null);
    }

    @Override
    public void onCodeConfirmed(String code) {
        // The confirmed code goes to the host returned by registration(), which is inherited from
        // RegistrationFragment.
        registration().onCodeConfirmed(code);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_confirmation_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hidePasswordButton = view.findViewById(R.id.button_hide_password);
        codeField = view.findViewById(R.id.edit_confirmation_code);
        questionText = view.findViewById(R.id.text_question);
        // The field is given the Done action so the keyboard's action key emits IME_ACTION_DONE,
        // which the filter below lets through.
        codeField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Only emissions whose actionId() equals IME_ACTION_DONE trigger submit.
        RxTextView.editorActionEvents(codeField)
                .filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE)
                .subscribe(event -> submit());
        KeyboardUtils.setupPasswordToggle(codeField, hidePasswordButton);
        // setup runs last because it calls setQuestion and setPasswordVisible on the view right
        // away, and those need questionText and the button already bound. Its visibility call also
        // comes after the toggle setup.
        presenter.setup(wsClient, propertiesProvider);
    }

    @Override
    public void setQuestion(String question) {
        questionText.setText(question);
    }

    @Override
    public void onRegistrationData(String title, String firstName, String lastName, String registrationId, String phoneInstructions) {
        // Only registrationId is kept. The other registration fields are ignored on this screen.
        presenter.setRegistrationId(registrationId);
    }

}
