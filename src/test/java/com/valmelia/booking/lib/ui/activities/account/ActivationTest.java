/*
 * Tests the activation screen through its two entries. Opened with only an e-mail, it reports the
 * sent link and can resend it. Opened with credentials, it signs the account in once the server
 * reports the account active. When someone is already signed in, the same screen instead offers to
 * switch to the new account or to pick the account type. The outcome is read from the server and
 * from the injected LoginManager.
 */
package com.valmelia.booking.lib.ui.activities.account;

import static com.valmelia.booking.lib.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class ActivationTest extends AccountTest {

    private AccountActivationActivity openWithCredentials() {
        // The same business credentials for account C42 are used by both tests.
        return launch(AccountActivationActivity.class, AccountActivationActivity.createIntentWithCredentials(
                RuntimeEnvironment.getApplication(), "C42", "carl@acme.com", "secret3"));
    }

    @Test
    public void theLinkIsResentAndTheActivatedAccountSignsIn() {
        server.addInactiveBusinessAccount("C42", "carl@acme.com", "secret3", "Carl", null);
        // This saved registration data is expected to be cleared once the activated account signs
        // in.
        loginManager().saveBusinessRegistrationData("C42", "carl@acme.com", "secret3");
        AccountActivationActivity link = launch(AccountActivationActivity.class,
                AccountActivationActivity.createIntentWithEmail(RuntimeEnvironment.getApplication(), "carl@acme.com"));
        View screen = link.getWindow().getDecorView();
        assertEquals("We sent an activation link to carl@acme.com. Open it, then continue.", text(screen, R.id.text_long_message));
        click(screen, R.id.button_resend);
        // The resend completes asynchronously, so the test waits for the server's list of sent
        // links.
        await(() -> server.activationLinks().equals(Collections.singletonList("carl@acme.com")));

        // Activating the account on the server before the screen opens is what lets these
        // credentials sign in.
        server.activate("C42", "carl@acme.com");
        AccountActivationActivity activated = openWithCredentials();
        screen = activated.getWindow().getDecorView();
        assertEquals("The business account C42 for carl@acme.com is activated.", text(screen, R.id.text_long_message));
        assertEquals(View.GONE, screen.findViewById(R.id.button_resend).getVisibility());
        click(screen, R.id.button_continue);
        assertEquals(MAIN, started(activated).getComponent().getClassName());
        assertTrue(loginManager().isLoggedInAs(Profile.BUSINESS));
        assertTrue(activated.isFinishing());
        assertEquals(null, loginManager().getBusinessRegistrationData());
    }

    @Test
    public void aSignedInUserIsOfferedToSwitchOrToChooseTheAccountType() {
        server.addBusinessAccount("C42", "carl@acme.com", "secret3", "Carl", null);
        loginManager().login(Profile.BUSINESS, "C42", "bob@acme.com", "secret2");
        AccountActivationActivity relogin = openWithCredentials();
        View screen = relogin.getWindow().getDecorView();
        assertEquals("You are logged in as Bob (account C42).", text(screen, R.id.text_long_message));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.re_login_options_container).getVisibility());
        // Agreeing to switch opens the login screen prefilled with the new e-mail and leaves no
        // valid credentials until that login completes.
        click(screen, R.id.action_yes);
        Intent auth = started(relogin);
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals("carl@acme.com", auth.getStringExtra("email"));
        assertFalse(loginManager().hasCorrectAuthInfo());

        // With the private profile signed in, the screen shows the account type buttons instead of
        // the switch options.
        loginManager().login(Profile.PRIVATE, null, "ann@example.com", "secret1");
        AccountActivationActivity choose = openWithCredentials();
        screen = choose.getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.account_types_buttons_container).getVisibility());
        // Choosing business signs in with the credentials from the intent, so the current user
        // becomes the new account.
        click(screen, R.id.button_account_business);
        assertEquals(MAIN, started(choose).getComponent().getClassName());
        assertEquals("carl@acme.com", loginManager().getCurrentUser().getEmail());
    }
}
