/*
 * One login form, personal or business, shown as a page of AuthActivity's pager. The fragment
 * arguments fix the user type, the tab position and the prefilled account number and email. Every
 * text change sends all three field values through the host's AuthFieldListener, which copies them
 * into the other form via updateField. Login clicks and the keyboard's done action go to
 * LoginPresenter. The presenter drives this view through LoginView: progress, inline errors,
 * dialogs and navigation. The host must implement AuthFieldListener and ErrorView, and must be an
 * AuthActivity for openHome and showResendDialog.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import booking.client.app.core.AuthRepository;
import booking.client.app.core.error.ErrorView;
import app.booking.lib.core.ui.base.BaseFragment;

public class LoginFormFragment extends BaseFragment implements LoginView {

    /**
     * These profile codes are the values passed as userType to newInstance and to the presenter.
     */
    @Deprecated
    public static final int PRIVATE_PROFILE_CODE = Profile.PRIVATE.code(),
            BUSINESS_PROFILE_CODE = Profile.BUSINESS.code();

    /**
     * The host activity, cast in onViewCreated. It receives every field change.
     */
    AuthFieldListener authListener;
    /**
     * Sent as the sender position so that the host skips this form when broadcasting.
     */
    int tabPosition;
    @InjectPresenter
    LoginPresenter presenter;

    @Inject
    LoginManager loginManager;
    @Inject
    WsClient wsClient;

    @Inject
    SyncProcessor syncProcessor;
    @Inject
    SyncProcessor.SyncNotificator syncNotificator;

    @Inject
    AuthRepository authRepository;
    private FieldManager accountNumberFieldManager;
    private EditText passwordField;
    private ViewGroup informationContainer;
    private EditText emailField;
    private TextInputLayout accountNumberLayout;
    private View accountNumberDivider;
    private TextView informationText;
    private ProgressButton loginButton;
    private TextView rememberLink;
    private int userType;
    private EditText accountNumberField;
    private FieldManager emailFieldManager;
    private FieldManager passwordFieldManager;
    /**
     * Set by the host when this tab is chosen. It is read only once, in onViewCreated.
     */
    private boolean tabSelected = false;

    private BookingErrorResolver errorMessages = new BookingErrorResolver();
    /**
     * Any edit in any of the three fields rebroadcasts all of them.
     */
    TextWatcher fieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LoginFormFragment.this.onFieldsChanged();
        }
    };

    /**
     * The values are packed into a Bundle through AnalyticsParams. The keys must match those read
     * back in onViewCreated.
     */
    public static LoginFormFragment newInstance(int userType, int tabPosition, String accountNumber, String email) {
        LoginFormFragment fragment = new LoginFormFragment();
        AnalyticsParams params = new AnalyticsParams();
        params.putInt("user_type_key", userType);
        params.putInt("position", tabPosition);
        params.putString("accountNumber", accountNumber);
        params.putString("email", email);
        fragment.setArguments(params.build().toBundle());
        return fragment;
    }

    /**
     * Text is only set when it differs from the current value. Otherwise setText would fire the
     * text watcher, which broadcasts back and loops between the forms. Fields are skipped while
     * this form's view is not yet bound.
     */
    public void updateField(String field, Object value) {
        switch (field) {
            case "account_number":
                if (accountNumberField != null && !value.equals(accountNumberField.getText().toString()))
                    accountNumberField.setText((String) value);
                break;
            case "email":
                if (emailField != null && !value.equals(emailField.getText().toString()))
                    emailField.setText((String) value);
                break;
            case "password":
                if (passwordField != null && !value.equals(passwordField.getText().toString()))
                    passwordField.setText((String) value);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_auth, container, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the form stops, for example when another screen opens.
        KeyboardUtils.hideKeyboard(getBaseActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host does not implement AuthFieldListener.
        authListener = (AuthFieldListener) getBaseActivity();

        bindViews(view);

        // Dependencies are handed to the presenter before any listener can trigger a login.
        presenter.setDependencies(loginManager, syncProcessor, syncNotificator, wsClient, authRepository);

        loginButton.setOnClickListener(v -> LoginFormFragment.this.onLoginClicked());
        rememberLink.setOnClickListener(v -> presenter.rememberEmail(emailField.getText().toString()));

        // Pressing done on the password field logs in, the same as the button.
        RxTextView.editorActionEvents(passwordField).filter(event -> event.actionId() == EditorInfo.IME_ACTION_DONE).subscribe(event -> LoginFormFragment.this.onLoginClicked());

        Bundle args = getArguments();
        // Without arguments, the form falls back to the private profile and tabPosition stays 0.
        if (args != null) {
            userType = args.getInt("user_type_key");
            tabPosition = args.getInt("position");
        } else {
            userType = PRIVATE_PROFILE_CODE;
        }
        accountNumberField.setText(getArguments().getString("accountNumber"));
        emailField.setText(getArguments().getString("email"));
        presenter.setUserType(userType);

        // The focus and keyboard only appear if the host marked this tab as selected before the
        // view was created.
        if (tabSelected) {
            passwordField.requestFocus();
            KeyboardUtils.showKeyboard(getActivity());
        }
    }

    private void bindViews(View view) {
        accountNumberField = (EditText) view.findViewById(R.id.et_account_no);
        accountNumberLayout = (TextInputLayout) view.findViewById(R.id.til6);
        emailField = (EditText) view.findViewById(R.id.et_email);

        passwordField = (EditText) view.findViewById(R.id.et_password);
        rememberLink = (TextView) view.findViewById(R.id.tv_remember);
        loginButton = (ProgressButton) view.findViewById(R.id.login_button);

        // Each field gets its own FieldManager so the presenter can enable or disable it through
        // setEmailEnabled, setAccountNumberEnabled and setLoadingVisible.
        accountNumberFieldManager = FieldManager.create(accountNumberField, true, null, null);
        emailFieldManager = FieldManager.create(emailField, true, null, null);
        passwordFieldManager = FieldManager.create(passwordField, true, null, null);

        // The watchers are attached before onViewCreated fills in the prefilled values, so those
        // values are also broadcast to the other form.
        accountNumberField.addTextChangedListener(fieldWatcher);
        emailField.addTextChangedListener(fieldWatcher);
        passwordField.addTextChangedListener(fieldWatcher);

        accountNumberDivider = view.findViewById(R.id.divider_account_number);

        informationContainer = (ViewGroup) view.findViewById(R.id.information_container);
        informationText = (TextView) informationContainer.findViewById(R.id.information);
    }

    /**
     * All three values are sent on every change, whichever field changed. The equality check in
     * updateField keeps unchanged fields untouched.
     */
    public void onFieldsChanged() {
        authListener.broadcastFieldChange(tabPosition, "account_number", accountNumberField.getText().toString());
        authListener.broadcastFieldChange(tabPosition, "email", emailField.getText().toString());
        authListener.broadcastFieldChange(tabPosition, "password", passwordField.getText().toString());
    }

    @Override
    public void setEmailEnabled(boolean enabled) {
        emailFieldManager.setEnabled(enabled);
    }

    public void onLoginClicked() {
        // Passes the raw text of all fields, including the account number even when that field is
        // hidden.
        presenter.login(userType, emailField.getText().toString(), passwordField.getText().toString(), accountNumberField.getText().toString());
    }

    public void setTabSelected(boolean tabSelected) {
        this.tabSelected = tabSelected;
    }

    @Override
    public void openPasswordReset(String email) {
        // The business reset carries the account number as well, while the private reset carries
        // only the email.
        startActivity(PasswordResetActivity.createIntent(getContext(), email, accountNumberField.getText().toString()));
    }

    @Override
    public void openPrivatePasswordReset(String email) {
        startActivity(PrivatePasswordResetActivity.createIntent(getContext(), email));
    }

    @Override
    public void openActivationLinkSent(String email) {
        startActivity(AccountActivationActivity.createIntentWithEmail(getContext(), email));
    }

    @Override
    public void displayError(BookingException exception) {
        ((ErrorView) getActivity()).showError(exception);
    }

    @Override
    public void setAccountNumberEnabled(boolean enabled) {
        accountNumberFieldManager.setEnabled(enabled);
    }

    @Override
    public void hideProgress() {
        // Resets the button state and clears FLAG_NOT_TOUCHABLE, undoing what showProgress set.
        loginButton.setState(0);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void openHome() {
        KeyboardUtils.hideKeyboard(getBaseActivity());
        ((AuthActivity) getActivity()).openHome();
    }

    @Override
    public void showError(BookingException exception) {
        // The exception is mapped to display text by BookingErrorResolver and shown inline under
        // the form.
        informationText.setText(errorMessages.getErrorMessage(exception));
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void showResendDialog(BookingException exception) {
        AuthActivity activity = (AuthActivity) getActivity();
        KeyboardUtils.hideKeyboard(activity);
        // The dialog gets an extra button with id 1, and only that id triggers resendActivation,
        // using the current field values.
        activity.showDialogFragment(CommunicationErrorDialog.newInstance(
                DialogOptions.create().setException(exception).addButton(new ButtonItem(getString(R.string.resend_link), 1)),
                which -> {
                    if (which == 1) {
                        presenter.resendActivation(accountNumberField.getText().toString(), emailField.getText().toString(), passwordField.getText().toString());
                    }
                }));
    }

    @Override
    public void showProgress() {
        ViewVisibilityUtils.hide(informationContainer);
        loginButton.setState(1);
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hideProgress clears it,
        // which blocks repeated logins.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void setFieldsVisible(boolean visible) {
        // The account number field, its layout and its divider are shown or hidden together.
        accountNumberField.setVisibility(visible ? View.VISIBLE : View.GONE);
        accountNumberLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        accountNumberDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The password field is disabled while loading is shown.
        passwordFieldManager.setEnabled(!visible);
    }

    /**
     * Implemented by AuthActivity, which forwards each value to the other form.
     */
    public interface AuthFieldListener {
        void broadcastFieldChange(int senderPosition, String field, Object value);
    }
}
