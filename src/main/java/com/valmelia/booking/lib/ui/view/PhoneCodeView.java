/*
 * Text view whose only added behaviour is to show a CountryCode's dial code; a null code throws
 * when getDialCode is called on it.
 */
package com.valmelia.booking.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valmelia.booking.lib.model.CountryCode;

/**
 * Shows the dial code of the phone number's country, e.g. "+44".
 */
public class PhoneCodeView extends AppCompatTextView {

    public PhoneCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountryCode(CountryCode countryCode) {
        setText(countryCode.getDialCode());
    }
}
