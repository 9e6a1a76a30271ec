/*
 * Shows the terms text with two links built into it and, on accept, starts the registration for
 * the account type it received.
 */
package com.valmelia.booking.lib.ui.activities.account.registration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.utils.CustomLinkMovementMethod;
import com.valmelia.booking.lib.utils.TextViewUtils;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The terms and the privacy policy, with their links; accepting them starts the registration of
 * the chosen account type.
 */
public class TermsAndPrivacyActivity extends BaseActivity {

    public static Intent intent(Context context, boolean businessAccount) {
        return new Intent(context, TermsAndPrivacyActivity.class).putExtra("business", businessAccount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_terms_and_privacy);
        configureToolbar(true, getString(R.string.terms_title));
        TextView text = findViewById(R.id.text_terms);
        // Each link is formatted from the web link pattern using its target and its label. Both
        // links go into the terms text, and the parsed HTML becomes the view's text.
        text.setText(Html.fromHtml(getString(R.string.terms_text, getString(R.string.web_link_pattern, getString(R.string.terms_url), getString(R.string.terms_label)),
                getString(R.string.web_link_pattern, getString(R.string.privacy_policy), getString(R.string.privacy_policy_label)))));
        TextViewUtils.styleLinks(text, this);
        // A movement method is needed for the links in the text to react to taps.
        text.setMovementMethod(new CustomLinkMovementMethod());
        boolean business = getIntent().getBooleanExtra("business", false);
        // This screen is not finished, so it stays in the back stack beneath the registration.
        findViewById(R.id.button_accept).setOnClickListener(v -> startActivity(RegistrationActivity.intent(this, business)));
    }
}
