/*
 * Checks the add-card screen with the card provider's form run inside Robolectric. The screen
 * launches the form, and addCard types a test card into it and hands the form's result back; the
 * outcome follows JudoStandIn's paid flag. A declined card keeps the screen open with a message
 * and stores nothing. A paid card is saved on the booking server, becomes the default card and
 * default payment type, and is then used by booking details. The same test then logs out and signs
 * in another profile, which starts with cash and is sent to add a card when confirming with card.
 */
package com.valmelia.booking.lib.ui.activities.account.addcreditcard;

import static com.valmelia.booking.lib.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.judopay.judokit.android.JudoActivity;
import com.judopay.judokit.android.JudoStandIn;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.booking.methodofpayment.MethodOfPaymentSelectorActivity;
import com.valmelia.booking.lib.ui.dialogs.ProfileOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class AddCreditCardTest {

    private BookingServer server;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        TestApp.signIn(Profile.PRIVATE);
    }

    @After
    public void tearDown() {
        // The flag is set through a static call, so it is cleared here or it would carry into the
        // next test.
        JudoStandIn.setPaid(false);
        server.stop();
    }

    @Test
    public void theProviderDeclinesUnlessPaidAndTheFailureIsShown() {
        AddCreditCardActivity activity = addCard();
        assertEquals("The card was declined", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // cards() reads the server's copy, so an empty list shows that no card was sent.
        assertTrue(cards().isEmpty());
    }

    @Test
    public void aPaidRegistrationIsSavedAsTheDefaultCard() {
        JudoStandIn.setPaid(true);
        AddCreditCardActivity activity = addCard();
        // The screen finishes some time after the form's result, so isFinishing is polled.
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject card = cards().get(0);
        // Only the last four digits of the typed number are kept as the card number.
        assertEquals("3436", card.get("number").getAsString());
        assertEquals("VISA", card.get("type").getAsString());
        assertEquals("Ann", card.get("holderName").getAsString());
        // The token must contain the _:_ separator; its parts are not checked.
        assertTrue(card.get("cardToken").getAsString().contains("_:_"));
        Context context = RuntimeEnvironment.getApplication();
        // The default card is stored as a string holding the last four digits; if nothing was
        // saved, the empty default fails the check.
        assertTrue(context.getSharedPreferences("credit_cards", 0).getString("default_card", "").contains("3436"));
        assertEquals("CREDIT", context.getSharedPreferences("booking", 0).getString("default_payment_type", null));
        Activity confirm = TestApp.launch(BookingDetailsActivity.class, BookingDetailsActivity.newIntentForBooking(context, TestApp.newBooking(), true, null));
        assertEquals("Card", TestApp.text(confirm, R.id.method_of_payment));

        // Ann logs out from the drawer; Bob signs in on the same device and has no card yet.
        PickupScreenActivity main = TestApp.launch(PickupScreenActivity.class, PickupScreenActivity.intent(context));
        main.openDrawer();
        TestApp.click(main, R.id.drawer_profile);
        // The logout button lives in the profile options dialog, found by its TAG once the drawer
        // item has been clicked.
        main.getSupportFragmentManager().findFragmentByTag(ProfileOptionsDialog.TAG).requireView().findViewById(R.id.button_logout).performClick();
        TestApp.signIn(Profile.BUSINESS);
        BookingDetailsActivity bobs = TestApp.launch(BookingDetailsActivity.class, BookingDetailsActivity.newIntentForBooking(context, TestApp.newBooking(), true, null));
        // Cash shows that the next profile does not inherit the previous user's default payment
        // type.
        assertEquals("Cash", TestApp.text(bobs, R.id.method_of_payment));
        // click returns the activity, and its shadow gives the selector intent, whose result is
        // then fed back by hand.
        Intent choose = shadowOf(TestApp.click(bobs, R.id.method_of_payment_container)).getNextStartedActivityForResult().intent;
        Activity selector = TestApp.click(TestApp.launch(MethodOfPaymentSelectorActivity.class, choose), R.id.method_card);
        // Hands the selector's card choice to booking details as its activity result.
        shadowOf(bobs).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        TestApp.click(bobs, R.id.action_confirm);
        // Confirming with card while this profile has no saved card starts the add-card screen.
        assertEquals(AddCreditCardActivity.class.getName(), shadowOf(bobs).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the screen, which opens the provider's card form; a Visa test card is typed there.
     */
    private static AddCreditCardActivity addCard() {
        Context context = RuntimeEnvironment.getApplication();
        AddCreditCardActivity activity = Robolectric.buildActivity(AddCreditCardActivity.class,
                AddCreditCardActivity.createIntent(context, false, true)).setup().get();
        Intent form = shadowOf(activity).getNextStartedActivity();
        JudoActivity judo = Robolectric.buildActivity(JudoActivity.class, form).setup().get();
        // The form's views are reached by position under the content root: number, then expiry,
        // then the submit view.
        ViewGroup fields = (ViewGroup) ((ViewGroup) judo.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("4976 0000 0000 3436");
        ((EditText) fields.getChildAt(1)).setText("1230");
        fields.getChildAt(2).performClick();
        // Passing the form's result code and data back to the add-card screen is what leads to the
        // save or the decline message.
        shadowOf(activity).receiveResult(form, shadowOf(judo).getResultCode(), shadowOf(judo).getResultIntent());
        return activity;
    }

    /**
     * Reads the cards of the account the private sign-in uses, looked up with a null account
     * number.
     */
    private List<JsonObject> cards() {
        return server.account(null, "ann@example.com").cards;
    }
}
