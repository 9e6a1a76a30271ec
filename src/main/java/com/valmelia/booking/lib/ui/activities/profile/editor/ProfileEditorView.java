/*
 * Commands the presenter sends to the profile editor screen. They cover setting field text and
 * enabled state, showing or hiding an information message, opening the country code and password
 * screens, showing field errors and finishing with success.
 */
package com.valmelia.booking.lib.ui.activities.profile.editor;

import com.valmelia.booking.lib.model.CountryCode;

import app.booking.lib.core.mvp.BaseView;

public interface ProfileEditorView extends BaseView {

    void setAccountText(String account);

    void setAccountEnabled(boolean enabled);

    void setAccountVisible(boolean visible);

    void setMailText(String mail);

    void setMailEnabled(boolean enabled);

    void setNameText(String name);

    void setNameEnabled(boolean enabled);

    /**
     * A null argument clears the field, and the presenter does this after a country change.
     */
    void setPhoneText(String phone);

    void showInformation(String message);

    void hideInformation();

    void finishWithSuccess();

    void openCountryCodeSelector(CountryCode selectedCountryCode);

    void openChangePassword();

    void showCountryCode(CountryCode code);

    void focusPhoneInput();

    void showNameError(boolean error);

    void showPhoneError(boolean error);

}
