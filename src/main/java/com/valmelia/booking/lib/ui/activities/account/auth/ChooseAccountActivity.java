/*
 * Registration start screen where the user picks a personal or business account. Each button opens
 * the terms screen for that account type and records an analytics state. A consent line is built
 * from resource strings as HTML, with a link to the privacy policy when one is configured. A
 * screen-view event is logged on every resume.
 */
package com.valmelia.booking.lib.ui.activities.account.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.CustomLinkMovementMethod;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.ProgressView;
import app.booking.lib.core.ui.base.BaseActivity;

public class ChooseAccountActivity extends BaseActivity implements ProgressView {

    public static Intent intent(Context from) {
        return new Intent(from, ChooseAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_choose_account);
        injectViews();
    }

    @Override
    protected void onResume() {
        // Logged in onResume rather than onCreate, so the event fires each time the screen comes
        // back to the foreground.
        super.onResume();
        AnalyticsParams params = new AnalyticsParams();
        params.putString("screen_name", "RegistrationStart");
        AnalyticsLogger.logEvent("booking_screen_view", params.build());
    }

    private void openTerms(boolean businessAccount) {
        // The analytics state is recorded before navigating, so it matches the account type that
        // was chosen.
        AnalyticsLogger.trackState(businessAccount ?
                AnalyticsLogger.AnalyticsState.ANALYTICS_STATE_BA_REGISTER :
                AnalyticsLogger.AnalyticsState.ANALYTICS_STATE_CA_REGISTER);
        startActivity(TermsAndPrivacyActivity.intent(this, businessAccount));
        overridePendingTransition(R.anim.slide_left, R.anim.not_move);
    }

    /**
     * Starts from the terms label. If the privacy URL resource is non-empty, a link is appended,
     * preceded by the "including our" joiner only when the terms text is non-empty. With empty
     * terms and a set URL, the line holds just the link. With an empty URL, no link is added at
     * all.
     */
    private void setupTermsText() {
        TextView termsText = (TextView) findViewById(R.id.text_by_continuing_you_accept);
        String terms = ResourceStrings.getString(R.string.terms_and_conditions_label);
        String privacyUrl = getString(R.string.privacy_policy);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(privacyUrl)) {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(terms)) {
                terms += getString(R.string.including_our);
            }
            terms += getString(R.string.web_link_pattern,
                    privacyUrl, getString(R.string.privacy_policy_label));
        }
        // Html.fromHtml turns the link markup into spans, and the custom movement method makes
        // those spans clickable.
        termsText.setText(Html.fromHtml(getString(R.string.by_continuing_you_accept, terms)));
        TextViewUtils.styleLinks(termsText , getApplicationContext());
        termsText.setMovementMethod(new CustomLinkMovementMethod());
    }


    @Override
    protected void injectViews() {
        Button businessBtn = (Button) findViewById(R.id.button_business);
        Button privateBtn = (Button) findViewById(R.id.button_personal);
        configureToolbar(true, getString(R.string.register_button_label));
        setupTermsText();

        businessBtn.setOnClickListener(view -> openTerms(true));
        privateBtn.setOnClickListener(view -> openTerms(false));
    }
}
