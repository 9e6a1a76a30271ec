/*
 * Tests the profile editor for the signed-in private profile: it is gated by password
 * confirmation, loads the stored name and phone, lets the user change the dial code through the
 * country selector, validates and saves. The editor asks for the password as soon as it opens, and
 * only an OK result lets it load and edit the profile, while a cancel closes it. A saved change is
 * checked both on the server's account and on the user held by LoginManager. The last test calls
 * the name and phone validation rules directly.
 */
package com.valmelia.booking.lib.ui.activities.profile;

import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.get;
import static com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneType.MOBILE;
import static com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneValidationResult.NOT_VALID;
import static com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneValidationResult.VALID;
import static com.valmelia.booking.lib.services.BookingBusinessLogic.PhoneValidationResult.VALID_BUT_INAPPROPRIATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.User;
import com.valmelia.booking.lib.services.BookingBusinessLogic;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.account.countrycode.CountryCodeSelectorActivity;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.activities.profile.passwordconfirmation.PasswordConfirmationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorTest {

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
    public void nameAndPhoneWithAnotherDialCodeAreSaved() throws InterruptedException {
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        // Opening the editor immediately starts the password confirmation, before any profile data
        // is shown.
        Intent confirmation = shadow.getNextStartedActivity();
        assertEquals(PasswordConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // Delivering OK by hand unlocks the editor; no confirmation screen is actually run.
        shadow.receiveResult(confirmation, Activity.RESULT_OK, null);
        EditText name = editor.findViewById(R.id.profile_name);
        EditText phone = editor.findViewById(R.id.profile_phone);
        // The profile loads asynchronously, so the national number is awaited. The dial code is
        // shown apart from it, as the next checks show.
        await(() -> phone.getText().toString().equals("7400123456"));
        assertEquals("Ann", name.getText().toString());
        assertEquals("+44", text(editor, R.id.profile_country_code));

        editor.findViewById(R.id.profile_phone_container).performClick();
        Intent selection = shadow.getNextStartedActivity();
        CountryCodeSelectorActivity selector = Robolectric.buildActivity(CountryCodeSelectorActivity.class, selection).setup().get();
        // The selector sets its list as the single child of its content view.
        ListView countries = (ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        // The list opens with the current dial code checked.
        assertEquals("United Kingdom (+44)", countries.getItemAtPosition(countries.getCheckedItemPosition()).toString());
        // Linear search for the France entry; the loop assumes that entry exists.
        int france = 0;
        while (!countries.getItemAtPosition(france).toString().equals("France (+33)")) {
            france++;
        }
        countries.performItemClick(null, france, france);
        shadow.receiveResult(selection, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("+33", text(editor, R.id.profile_country_code));
        // Changing the dial code clears the old national number.
        assertEquals("", phone.getText().toString());

        name.setText("");
        phone.setText("612345678");
        editor.findViewById(R.id.action_save).performClick();
        // An empty name is rejected with a message and nothing is saved.
        assertEquals("Enter your name", text(editor, R.id.information));
        Thread.sleep(350);
        name.setText("Ann Lee");
        editor.findViewById(R.id.action_save).performClick();

        await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Ann Lee", server.account(null, "ann@example.com").name);
        // The stored phone joins the chosen dial code and the national digits: "+33" plus
        // "612345678" gives "+33612345678".
        assertEquals("+33612345678", server.account(null, "ann@example.com").phone);
        User user = get(LoginManager.class).getCurrentUser();
        assertEquals("Ann Lee", user.getName());
        assertEquals("+33612345678", user.getPhone());
    }

    @Test
    public void theEditorClosesWhenThePasswordIsNotConfirmed() {
        ProfileEditorActivity editor = Robolectric.buildActivity(ProfileEditorActivity.class).setup().get();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void namesAndPhoneNumbersFollowTheBookingRules() {
        // Hyphens and apostrophes are allowed in names, while blank names and names with digits
        // are rejected.
        assertTrue(BookingBusinessLogic.isNameValid("Anne-Marie O'Neil"));
        assertFalse(BookingBusinessLogic.isNameValid(" "));
        assertFalse(BookingBusinessLogic.isNameValid("R2D2"));
        BookingBusinessLogic.PhoneType[] mobile = {MOBILE};
        assertEquals(VALID, BookingBusinessLogic.validatePhoneNumber("+447400123456", mobile));
        // A valid number that is not of a requested type, here when only mobiles are allowed, is
        // VALID_BUT_INAPPROPRIATE rather than NOT_VALID.
        assertEquals(VALID_BUT_INAPPROPRIATE, BookingBusinessLogic.validatePhoneNumber("+442079460000", mobile));
        // A null type list accepts the same number as plain VALID.
        assertEquals(VALID, BookingBusinessLogic.validatePhoneNumber("+442079460000", null));
        // Both a too-short international number and a short number with no dial code are rejected.
        assertEquals(NOT_VALID, BookingBusinessLogic.validatePhoneNumber("+4412", null));
        assertEquals(NOT_VALID, BookingBusinessLogic.validatePhoneNumber("12345", null));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
