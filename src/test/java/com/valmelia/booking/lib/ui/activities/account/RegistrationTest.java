/*
 * Drives registration end to end under Robolectric against the booking server that AccountTest
 * provides. The flow runs from the welcome screen, through the account type and the terms, to the
 * RegistrationActivity steps of name, e-mail, password and confirmation. Each step is finished
 * through enter, which types into the field that step shows, fires its keyboard action and runs
 * the main looper so the next step or an error appears. finish confirms the success dialog and
 * checks that the main screen starts in a cleared task. Only after that is the signed-in user
 * checked through loginManager. errorMessage reads an error dialog and closes it so the next step
 * is not left behind it.
 */
package com.valmelia.booking.lib.ui.activities.account;

import static android.os.Looper.getMainLooper;
import static com.valmelia.booking.lib.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.account.auth.ChooseAccountActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.RegistrationActivity;
import com.valmelia.booking.lib.ui.activities.account.registration.SuccessDialogFragment;
import com.valmelia.booking.lib.ui.activities.account.registration.TermsAndPrivacyActivity;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RegistrationTest extends AccountTest {

    /**
     * Collects the URL of every URLSpan in the view's text, in the order getSpans returns them, so
     * callers can pick one by index. The cast to Spanned requires text set with links; a plain
     * String here would throw ClassCastException.
     */
    private static String[] links(View root, int id) {
        Spanned text = (Spanned) ((TextView) root.findViewById(id)).getText();
        return java.util.Arrays.stream(text.getSpans(0, text.length(), URLSpan.class)).map(URLSpan::getURL).toArray(String[]::new);
    }

    /** Types into the step's field and presses the keyboard's action, as a user ends a step. */
    private static void enter(RegistrationActivity activity, int id, String value, int action) {
        // Waits until the step's field exists, since findViewById returns null until the activity
        // has moved on to that step.
        await(() -> activity.findViewById(id) != null);
        TextView field = activity.findViewById(id);
        field.setText(value);
        // Goes through the same handler as the keyboard's action key: NEXT ends the intermediate
        // steps and DONE ends the confirmation step.
        field.onEditorAction(action);
        // Runs the work posted to the main looper so the result of the step, such as the next
        // field or an error dialog, is in place before the caller continues.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Starts the registration screen with the account type already chosen, skipping the choose and
     * terms screens; with business true the test enters an account number before the name.
     */
    private static RegistrationActivity register(boolean business) {
        return launch(RegistrationActivity.class, RegistrationActivity.intent(RuntimeEnvironment.getApplication(), business));
    }

    @Test
    public void welcomeRegisterChoosesTheAccountTypeAndShowsTheTermsWithTheirLinks() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent());
        click(welcome.getWindow().getDecorView(), R.id.button_register);
        // The started intent is launched by hand, because Robolectric records the activities a
        // screen starts rather than opening them.
        ChooseAccountActivity choose = launch(ChooseAccountActivity.class, started(welcome));
        View screen = choose.getWindow().getDecorView();
        // Index 1 is the second link in the consent text; the first link is not checked.
        assertEquals("https://www.example.com/privacy", links(screen, R.id.text_by_continuing_you_accept)[1]);

        click(screen, R.id.button_business);
        Intent terms = started(choose);
        assertEquals(TermsAndPrivacyActivity.class.getName(), terms.getComponent().getClassName());
        TermsAndPrivacyActivity termsScreen = launch(TermsAndPrivacyActivity.class, terms);
        assertEquals(2, links(termsScreen.getWindow().getDecorView(), R.id.text_terms).length);
        click(termsScreen.getWindow().getDecorView(), R.id.button_accept);
        Intent registration = started(termsScreen);
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // The business choice has to survive the terms screen as the boolean extra that the
        // registration screen reads.
        assertTrue(registration.getBooleanExtra("business", false));
    }

    @Test
    public void registersAPrivateAccountWithTheCodeEndingSignedIn() {
        RegistrationActivity activity = register(false);
        enter(activity, R.id.edit_name, "Dora Smith", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_email, "dora@example.com", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_password, "secret4", EditorInfo.IME_ACTION_NEXT);
        // Two conditions are awaited: the server must have issued a code for the address, and the
        // screen must have reached the code step, before the code can be read and typed.
        await(() -> server.confirmationCode("dora@example.com") != null && activity.findViewById(R.id.edit_confirmation_code) != null);
        assertEquals("Enter the code we sent to your e-mail", text(activity.getWindow().getDecorView(), R.id.text_question));
        enter(activity, R.id.edit_confirmation_code, server.confirmationCode("dora@example.com"), EditorInfo.IME_ACTION_DONE);

        // Sign-in state is checked only after the success dialog has been confirmed.
        finish(activity);
        assertTrue(loginManager().isLoggedInAs(Profile.PRIVATE));
        assertEquals("dora@example.com", loginManager().getCurrentUser().getEmail());
    }

    /** Confirms the success dialog, which opens the main screen in a new task. */
    private void finish(RegistrationActivity activity) {
        // The dialog is found by its class name used as the fragment tag; the wait covers the
        // dialog appearing some time after the last step.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(SuccessDialogFragment.class.getName()) != null);
        SuccessDialogFragment success = (SuccessDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(SuccessDialogFragment.class.getName());
        click(success.requireView(), R.id.button_success);
        Intent main = started(activity);
        assertEquals(MAIN, main.getComponent().getClassName());
        // Tests the CLEAR_TASK bit in the flag mask, so the registration screens are not left
        // under the main screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void registersABusinessAccountConfirmedByPasswordWhenTheSettingsSaySo() {
        // commit, unlike apply, writes synchronously, so the screen already reads false when it
        // launches; with the flag off, the last step asks for the password instead of an e-mailed
        // code.
        RuntimeEnvironment.getApplication().getSharedPreferences("booking_properties", Context.MODE_PRIVATE)
                .edit().putBoolean("verification_code_enabled", false).commit();
        RegistrationActivity activity = register(true);
        enter(activity, R.id.edit_account_number, "C42", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_name, "Eve", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_email, "eve@acme.com", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_password, "secret5", EditorInfo.IME_ACTION_NEXT);
        await(() -> activity.findViewById(R.id.edit_confirmation_code) != null);
        assertEquals("Enter your password to confirm", text(activity.getWindow().getDecorView(), R.id.text_question));
        // The password chosen earlier is typed again as the confirmation.
        enter(activity, R.id.edit_confirmation_code, "secret5", EditorInfo.IME_ACTION_DONE);

        finish(activity);
        // The server account must exist under both the account number and the e-mail.
        assertTrue(server.hasAccount("C42", "eve@acme.com"));
        assertEquals("C42", loginManager().getCurrentAccountInfo().getAccountNumber());
    }

    @Test
    public void aWrongCodeIsRefusedAndAnAccountCreatedMeanwhileCountsAsConfirmed() {
        RegistrationActivity activity = register(false);
        // A name containing digits is refused with an error dialog, which errorMessage closes
        // before the name is typed again.
        enter(activity, R.id.edit_name, "4ever", EditorInfo.IME_ACTION_NEXT);
        assertEquals("Enter your name in letters", errorMessage(activity));
        enter(activity, R.id.edit_name, "Finn", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_email, "finn@example.com", EditorInfo.IME_ACTION_NEXT);
        enter(activity, R.id.edit_password, "secret6", EditorInfo.IME_ACTION_NEXT);
        await(() -> activity.findViewById(R.id.edit_confirmation_code) != null);
        // The empty code's error is read straight after the looper runs, while the wrong code's
        // refusal comes later and is polled with await.
        enter(activity, R.id.edit_confirmation_code, "", EditorInfo.IME_ACTION_DONE);
        assertEquals("The code is not right", errorMessage(activity));
        enter(activity, R.id.edit_confirmation_code, "wrong", EditorInfo.IME_ACTION_DONE);
        await(() -> "The code is not right".equals(errorMessage(activity)));
        // A refused code leaves nobody signed in.
        assertNull(loginManager().getCurrentUser());

        // The account is created on the server while the code step is open; the code the server
        // then issues for that address is still accepted, and the flow ends signed in.
        server.addPrivateAccount("finn@example.com", "secret6", "Finn", null);
        enter(activity, R.id.edit_confirmation_code, server.confirmationCode("finn@example.com"), EditorInfo.IME_ACTION_DONE);
        finish(activity);
        assertEquals("finn@example.com", loginManager().getCurrentUser().getEmail());
    }

    /** The message of the error dialog shown last, which the test then closes. */
    private static String errorMessage(RegistrationActivity activity) {
        // Runs pending looper work first so that a dialog queued by the last step is attached
        // before it is looked up.
        shadowOf(getMainLooper()).idle();
        CommunicationErrorDialog dialog = (CommunicationErrorDialog) activity.getSupportFragmentManager().findFragmentByTag(CommunicationErrorDialog.class.getName());
        if (dialog == null) {
            // null means no error dialog is showing, which lets await poll this method until a
            // message appears.
            return null;
        }
        String message = text(dialog.requireView(), R.id.message);
        // Closing the dialog and idling again removes it, so a later call does not read the same
        // message twice.
        dialog.dismissDialog();
        shadowOf(getMainLooper()).idle();
        return message;
    }
}
