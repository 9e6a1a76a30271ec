/*
 * Drives the login screen, whose pager holds a private form at page 0 and a business form at page
 * 1. An e-mail typed in one form is copied to the other, and this still works after the screen is
 * recreated. A valid sign-in starts the main screen as a new task. A missing password is caught
 * locally, while a wrong one is refused by the server. The tests also follow the
 * forgotten-password path for both profiles, and follow an unactivated business account through
 * the link screen until it is activated.
 */
package com.valmelia.booking.lib.ui.activities.account;

import static com.valmelia.booking.lib.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.auth.AuthActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetConfirmActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.activation.AccountActivationActivity;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AccountTest {

    private AuthActivity open(boolean business) {
        // The last argument is business, and the tests that pass true fill page 1, the only form
        // with an account number field.
        return launch(AuthActivity.class, AuthActivity.createIntent(RuntimeEnvironment.getApplication(), true, business));
    }

    private View form(AuthActivity activity, int page) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // lets this reach a page without holding the adapter. requireView throws if that page has
        // no view yet.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).requireView();
    }

    @Test
    public void signsInWithAPrivateAndABusinessAccountAndOpensTheMainScreen() {
        AuthActivity activity = open(false);
        View personal = form(activity, 0);
        type(personal, R.id.et_email, "ann@example.com");
        type(personal, R.id.et_password, "secret1");
        // The copy happens while the text is set, so page 1 can be read without idling.
        assertEquals("copied to the other form", "ann@example.com", text(form(activity, 1), R.id.et_email));
        click(personal, R.id.login_button);

        Intent main = started(activity);
        assertEquals(MAIN, main.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing back from the main
        // screen does not return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(loginManager().isLoggedInAs(Profile.PRIVATE));

        activity = open(true);
        View business = form(activity, 1);
        assertEquals(View.VISIBLE, business.findViewById(R.id.et_account_no).getVisibility());
        type(business, R.id.et_account_no, "C42");
        type(business, R.id.et_email, "bob@acme.com");
        type(business, R.id.et_password, "secret2");
        click(business, R.id.login_button);
        assertEquals(MAIN, started(activity).getComponent().getClassName());
        assertEquals("C42", loginManager().getCurrentAccountInfo().getAccountNumber());
    }

    @Test
    public void afterTheScreenIsRecreatedEditsAreStillCopiedBetweenTheShownForms() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class,
                AuthActivity.createIntent(RuntimeEnvironment.getApplication(), true, false)).setup().recreate().get();
        type(form(activity, 0), R.id.et_email, "ann@example.com");
        assertEquals("ann@example.com", text(form(activity, 1), R.id.et_email));
    }

    @Test
    public void aRefusedOrEmptyLoginShowsTheErrorAndSignsNobodyIn() {
        AuthActivity activity = open(false);
        View personal = form(activity, 0);
        type(personal, R.id.et_email, "ann@example.com");
        click(personal, R.id.login_button);
        // The missing password is refused before any request is made, so no wait is needed.
        assertEquals("caught before the server", "Enter your password", text(personal, R.id.information));

        type(personal, R.id.et_password, "wrong");
        click(personal, R.id.login_button);
        // The wrong password is checked by the server, so the message arrives later and has to be
        // awaited.
        await(() -> text(personal, R.id.information).equals("Wrong e-mail or password"));
        assertEquals(View.VISIBLE, personal.findViewById(R.id.information_container).getVisibility());
        assertNull(loginManager().getCurrentUser());
        assertTrue(server.signIns().isEmpty());
    }

    @Test
    public void forgotPasswordOpensTheResetOfTheTypedEmailWhichTheServerSends() {
        AuthActivity activity = open(false);
        type(form(activity, 0), R.id.et_email, "ann@example.com");
        // On the private form the link opens the private reset screen. On the business form it
        // opens the general reset screen with the account number as an extra.
        click(form(activity, 0), R.id.tv_remember);
        Intent reset = started(activity);
        assertEquals(PrivatePasswordResetActivity.class.getName(), reset.getComponent().getClassName());

        activity = open(true);
        type(form(activity, 1), R.id.et_account_no, "C42");
        type(form(activity, 1), R.id.et_email, "bob@acme.com");
        click(form(activity, 1), R.id.tv_remember);
        Intent businessReset = started(activity);
        assertEquals(PasswordResetActivity.class.getName(), businessReset.getComponent().getClassName());
        assertEquals("C42", businessReset.getStringExtra("account_number"));

        // The intent from the private form is launched as it is, so the e-mail it carries prefills
        // the reset screen.
        PasswordResetActivity screen = launch(PrivatePasswordResetActivity.class, reset);
        assertEquals("ann@example.com", text(screen.getWindow().getDecorView(), R.id.edit_email));
        click(screen.getWindow().getDecorView(), R.id.button_send);
        assertEquals(PasswordResetConfirmActivity.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(Collections.singletonList("ann@example.com"), server.reminders());
    }

    @Test
    public void aBusinessLoginNotYetActivatedOffersToResendTheLink() throws InterruptedException {
        server.addInactiveBusinessAccount("C42", "carl@acme.com", "secret3", "Carl", null);
        AuthActivity activity = open(true);
        View business = form(activity, 1);
        type(business, R.id.et_account_no, "C42");
        type(business, R.id.et_email, "carl@acme.com");
        type(business, R.id.et_password, "secret3");
        click(business, R.id.login_button);
        // The inactive-account reply arrives asynchronously and is shown in a dialog fragment
        // tagged "dialog_".
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_") != null);
        View dialog = ((CommunicationErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_")).requireView();
        assertEquals("The account is not activated yet", text(dialog, R.id.message));
        assertFalse(loginManager().hasCorrectAuthInfo());

        ((android.view.ViewGroup) dialog.findViewById(R.id.button_container)).getChildAt(0).performClick();
        // The dialog's first button asks the server for a new link. Waiting until the server has
        // sent it also gives the login screen time to start the activation screen.
        await(() -> server.activationLinks().contains("carl@acme.com"));
        AccountActivationActivity link = launch(AccountActivationActivity.class, started(activity));
        View screen = link.getWindow().getDecorView();
        assertEquals("We sent an activation link to carl@acme.com. Open it, then continue.", text(screen, R.id.text_long_message));
        click(screen, R.id.button_continue);
        // Continuing before activation shows the same refusal in another dialog, this one tagged
        // "dialog_fragment".
        await(() -> link.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        assertEquals("The account is not activated yet", text(link.getSupportFragmentManager().findFragmentByTag("dialog_fragment").requireView(), R.id.message));
        assertFalse(loginManager().hasCorrectAuthInfo());

        server.activate("C42", "carl@acme.com");
        link.onBackPressed();
        Thread.sleep(350); // past the button's repeat-click window
        click(screen, R.id.button_continue);
        // Now the server accepts the credentials, so continuing starts the main screen with the
        // business profile signed in.
        assertEquals(MAIN, started(link).getComponent().getClassName());
        assertTrue(loginManager().isLoggedInAs(Profile.BUSINESS));
    }
}
