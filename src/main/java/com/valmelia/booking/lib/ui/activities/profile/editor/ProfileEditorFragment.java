/*
 * Renders and collects the editable profile fields for a Moxy-style presenter, and implements
 * every view callback with plain widget updates. onCreate hands the injected services to the
 * presenter through init. onCreateView inflates the layout, binds the widgets and wires throttled
 * click streams to presenter actions. onViewCreated starts the presenter's current-user
 * observation and logs a screen view. Results from the country code selector come back through
 * onActivityResult and are passed to the presenter.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.CountryCode;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.profile.newpassword.NewPasswordActivity;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.BorderTransformation;
import com.valmelia.booking.lib.ui.view.PhoneCodeView;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.CountryCodeHelper;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.services.RemoteConfig;
import app.booking.lib.core.ui.base.BaseFragment;

public class ProfileEditorFragment extends BaseFragment implements ProfileEditorView {

    public static ProfileEditorFragment newInstance() {
        return new ProfileEditorFragment();
    }

    /**
     * Created and kept by the MVP library, so the same presenter can survive fragment recreation
     * while the view is re-attached.
     */
    @InjectPresenter
    ProfileEditorPresenter presenter;

    @Inject
    LoginManager loginManager;

    @Inject
    CountryCodeHelper countryCodeHelper;

    @Inject
    private RemoteConfig appConfig;

    private InputMethodManager inputMethodManager;
    private FieldManager nameFieldManager;
    private FieldManager phoneFieldManager;

    private TextView accountView;
    private TextView mailView;
    private EditText nameField;
    private ViewGroup phoneContainer;
    private ImageView countryIconView;
    private PhoneCodeView countryCodeView;
    private EditText phoneField;
    private View changePasswordView;
    private Button saveButton;
    private ViewGroup informationContainer;
    private TextView informationText;
    private View nameErrorIcon;
    private View phoneErrorIcon;

    @Override
    public void showError(BookingException t) {
    }

    /**
     * Must run before any view callback is invoked, because every setter below dereferences these
     * fields without a null check.
     */
    private void injectViews(View view) {
        accountView = view.findViewById(R.id.profile_account);
        mailView = view.findViewById(R.id.profile_mail);
        nameField = view.findViewById(R.id.profile_name);
        nameErrorIcon = view.findViewById(R.id.ic_error_profile_name);
        phoneContainer = view.findViewById(R.id.profile_phone_container);
        countryIconView = view.findViewById(R.id.profile_country_icon);
        countryCodeView = view.findViewById(R.id.profile_country_code);
        phoneErrorIcon = view.findViewById(R.id.ic_error_profile_phone);
        phoneField = view.findViewById(R.id.profile_phone);
        changePasswordView = view.findViewById(R.id.change_password);
        saveButton = view.findViewById(R.id.action_save);
        bottomView = view.findViewById(R.id.profile_frame);
        informationContainer = view.findViewById(R.id.information_container);
        informationText = view.findViewById(R.id.information);

        // The name field has no leading icon (null). The phone field gets the flag image and the
        // code view as extra decorations.
        nameFieldManager = FieldManager.create(nameField, true, null, nameErrorIcon);
        phoneFieldManager = FieldManager.create(phoneField, true, countryIconView, phoneErrorIcon, countryCodeView);

        // throttleClicks limits rapid repeat taps, so a double tap does not open two selectors or
        // start two saves.
        RxView.clicks(phoneContainer).compose(ClickTransformers.throttleClicks()).subscribe(v -> presenter.onCountryCodeClicked());
        RxView.clicks(changePasswordView).compose(ClickTransformers.throttleClicks()).subscribe(v -> presenter.onChangePasswordClicked());
        // The texts are read when the click is handled, so the presenter gets the field contents
        // as they are at that moment. The phone field holds only the local number, without the
        // dial code.
        RxView.clicks(saveButton).compose(ClickTransformers.throttleClicks()).subscribe(v -> presenter.onSaveClicked(nameField.getText().toString(), phoneField.getText().toString()));
    }

    @Override
    public void setAccountVisible(boolean visible) {
        accountView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAccountEnabled(boolean enabled) {
        accountView.setEnabled(enabled);
    }

    @Override
    public void setNameText(String name) {
        nameField.setText(name);
    }

    @Override
    public void setNameEnabled(boolean enabled) {
        nameField.setEnabled(enabled);
    }

    @Override
    public void showNameError(boolean error) {
        nameFieldManager.setError(error);
    }

    @Override
    public void setPhoneText(String phone) {
        phoneField.setText(phone);
    }

    @Override
    public void showPhoneError(boolean error) {
        phoneFieldManager.setError(error);
    }

    @Override
    public void showCountryCode(CountryCode code) {
        // A null code leaves the current flag and code displayed.
        if (code != null) {
            // The flag is loaded asynchronously with a colored border and written straight into
            // the icon view.
            Glide.with(countryIconView.getContext())
                    .load(countryCodeHelper.getFlag(code))
                    .transform(new BorderTransformation(getContext(), androidx.core.content.ContextCompat.getColor(countryIconView.getContext(), R.color.country_flag_border)))
                    .into(countryIconView);

            countryCodeView.setCountryCode(code);
        }
    }

    @Override
    public void focusPhoneInput() {
        // Focus is requested first so the soft keyboard has a focused target. SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        phoneField.requestFocus();
        inputMethodManager.showSoftInput(phoneField, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void setMailText(String mail) {
        mailView.setText(mail);
    }

    @Override
    public void setMailEnabled(boolean enabled) {
        mailView.setEnabled(enabled);
    }

    @Override
    public void setAccountText(String account) {
        accountView.setText(account);
    }

    @Override
    public void showInformation(String message) {
        informationText.setText(message);
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void finishWithSuccess() {
        ((ProfileEditorActivity) getActivity()).finishWithSuccess();
    }

    @Override
    public void openCountryCodeSelector(CountryCode selectedCountryCode) {
        // Request code 1 marks the country code selector result handled in onActivityResult.
        startActivityForResult(CountryCodeSelectorActivity.intent(getContext(), selectedCountryCode), 1);
    }

    @Override
    public void openChangePassword() {
        // Request code 2 is not matched in the switch below, so its result goes to the superclass
        // handler.
        startActivityForResult(NewPasswordActivity.intent(getContext()), 2);
    }

    @Override
    public void hideInformation() {
        ViewVisibilityUtils.hide(informationContainer);
    }

    @Override
    public void showProgress() {
        // showDialog and dismissDialog pair up by the dialog's class, so hideProgress closes
        // whatever progress dialog is showing.
        showDialog(ProgressDialogFragment.newInstance());
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // A cancelled selector changes nothing. On success the chosen code is read from
                // the "data" extra.
                if (resultCode == Activity.RESULT_OK) {
                    CountryCode code = data.getParcelableExtra("data");
                    presenter.onCountryCodeSelected(code);
                }

                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init runs in onCreate, before onViewCreated calls observeCurrentUser, which needs
        // loginManager to be set.
        presenter.init(loginManager, countryCodeHelper, appConfig);
        // Kept for focusPhoneInput.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_profile_editor, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts binding user data into the widgets that onCreateView has just bound.
        presenter.observeCurrentUser();
        AnalyticsParams sp = new AnalyticsParams();
        sp.putString("screen_name", "Edit_profile_screen");
        AnalyticsLogger.logEvent("booking_screen_view", sp.build());
    }
}
