/*
 * Tests the new password, password confirmation and password reset screens for a signed-in profile
 * against a local booking server. setUp starts the server and signs in the private profile before
 * each test, and tearDown stops the server. Each check enters text through submit and reads
 * on-screen messages through text, then verifies the server's stored account, its list of reset
 * reminders, or the local login state.
 */
package com.valmelia.booking.lib.ui.activities.profile;

import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PasswordResetConfirmActivity;
import com.valmelia.booking.lib.ui.activities.account.passwordreset.PrivatePasswordResetActivity;
import com.valmelia.booking.lib.ui.activities.profile.newpassword.NewPasswordActivity;
import com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation.PasswordConfirmationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private BookingServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.signIn(Profile.PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNewPasswordIsSavedButNotTheCurrentOne() throws InterruptedException {
        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class).setup().get();
        submit(activity, "secret1", R.id.action_save);
        // The private profile's current password is secret1, which the confirmation test accepts,
        // so saving it again is rejected with a message and the screen stays open.
        assertEquals("The new password is the same as the current one", text(activity, R.id.information));
        Thread.sleep(350);
        submit(activity, "Secret99", R.id.action_save);

        // Saving goes through the server asynchronously, so finishing is awaited instead of
        // checked at once.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Both the server account and the locally held password must change, or a later
        // confirmation would compare against the old one.
        assertEquals("Secret99", server.account(null, "ann@example.com").password);
        assertTrue(get(LoginManager.class).isPasswordEquals("Secret99"));
    }

    @Test
    public void theCurrentPasswordIsConfirmedLocally() throws InterruptedException {
        PasswordConfirmationActivity activity = Robolectric.buildActivity(PasswordConfirmationActivity.class).setup().get();
        submit(activity, "secret2", R.id.action_done);
        assertEquals("Wrong password", text(activity, R.id.information));
        // A wrong password only shows the message; the screen stays open for another try.
        assertFalse(activity.isFinishing());
        Thread.sleep(350);
        submit(activity, "secret1", R.id.action_done);
        // The correct password finishes at once without awaiting anything, because confirmation is
        // decided on the device.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aResetIsAskedForFromTheConfirmation() {
        PasswordConfirmationActivity activity = Robolectric.buildActivity(PasswordConfirmationActivity.class).setup().get();
        activity.findViewById(R.id.action_reset_password).performClick();
        // The reset request is sent before the next screen starts, so waiting for the started
        // activity also waits for the reminder to reach the server.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("ann@example.com", server.reminders().get(0));
        assertEquals(PasswordResetConfirmActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A business profile is not reset straight away: it goes to a reset screen prefilled with
        // its email, and only sending from there reaches the server.
        TestApp.signIn(Profile.BUSINESS);
        PasswordConfirmationActivity business = Robolectric.buildActivity(PasswordConfirmationActivity.class).setup().get();
        business.findViewById(R.id.action_reset_password).performClick();
        Activity reset = TestApp.launch(PrivatePasswordResetActivity.class, shadowOf(business).getNextStartedActivity());
        assertEquals("bob@acme.com", text(reset, R.id.edit_email));
        TestApp.click(reset, R.id.button_send);
        await(() -> server.reminders().contains("bob@acme.com"));
    }

    @Test
    public void aResetThatCannotReachTheServiceShowsTheErrorDialog() {
        PasswordConfirmationActivity activity = Robolectric.buildActivity(PasswordConfirmationActivity.class).setup().get();
        // Stopping the server before the click makes the reset request fail with the connection
        // error.
        server.stop();
        activity.findViewById(R.id.action_reset_password).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog_");
        assertEquals("No connection to the service. Try again.", ((TextView) dialog.requireView().findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog_container).getVisibility());
        dialog.requireView().findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_container).getVisibility());
        // The error is shown again directly so that back can be checked as a second way to hide
        // the dialog container.
        activity.showError(new BookingException("No connection to the service. Try again."));
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.dialog_container).getVisibility());
        // The failed request must not have been recorded by the server.
        assertTrue(server.reminders().isEmpty());
    }

    private static void submit(Activity activity, String password, int button) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(button).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
