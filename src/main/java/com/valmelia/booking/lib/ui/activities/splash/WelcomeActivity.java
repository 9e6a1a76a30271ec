/*
 * Welcome screen with login and register buttons; proceed sends a user who is already signed in
 * straight to the main screen.
 */
package com.valmelia.booking.lib.ui.activities.splash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.auth.ChooseAccountActivity;

import app.booking.lib.core.NavigationManager;
import app.booking.lib.core.ui.base.BaseActivity;

/**
 * The first screen: a user goes on from here to log in or to register.
 */
public class WelcomeActivity extends BaseActivity {

    @Inject
    NavigationManager navigationManager;

    public static Intent intent(Context context) {
        return new Intent(context, WelcomeActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_welcome);
        // Login opens the auth screen and register the account-type choice; both open on top of
        // the welcome.
        findViewById(R.id.button_login).setOnClickListener(v -> startActivity(AuthActivity.intent(this)));
        findViewById(R.id.button_register).setOnClickListener(v -> startActivity(ChooseAccountActivity.intent(this)));
    }

    /**
     * Always true for this screen.
     */
    protected boolean isMigrationEnabled() {
        return true;
    }

    /**
     * Goes on from the welcome: a signed-in user to the main screen, which becomes the task's only
     * screen; anyone else stays on the welcome's choices.
     */
    public void proceed() {
        // loginManager is not declared in this class, so it comes from the base activity.
        if (loginManager.hasCorrectAuthInfo()) {
            startActivity(navigationManager.createMainIntent(this, true));
        }
    }
}
