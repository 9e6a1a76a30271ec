/*
 * Starts from a business booking's confirm screen and opens each sub-editor that screen starts for
 * a result. Each test works the sub-editor's views, then checks the value the confirm screen
 * shows. open pops the started intent, stores it in request and builds the named activity; back
 * checks that the sub-editor finished and relays its result against that same request, so calls to
 * open and back must alternate. setUp waits until the quote, both reference rows and the
 * loyalty-card row have loaded.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.click;
import static com.valmelia.booking.lib.TestApp.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.extras.countpicker.BookingExtrasCountPickerActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.LoyaltyCardInfoActivity;
import com.valmelia.booking.lib.ui.dialogs.CountPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.bookingserver.BookingServer;

/** Each sub-editor opened from the confirm screen, used, and its answer seen on the screen. */
@RunWith(RobolectricTestRunner.class)
public class SubEditorsTest {

    private BookingServer server;
    private BookingDetailsActivity activity;
    /**
     * Intent of the sub-editor opened last; back answers this request, so a second open before
     * back loses the first.
     */
    private Intent request;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        // Two reference types for the same account: the first has three listed values, the second
        // has none and is typed.
        server.addReferenceType("C42", 1, "cost centre", true, true, "Sales", "Marketing", "Support");
        server.addReferenceType("C42", 2, "project", true, false);
        server.addLoyaltyCard("bob@acme.com", "6001", 20, 5, "Miles", "A mile a pound");
        server.addPromo("SAVE10", 10, "10% off");
        TestApp.signIn(Profile.BUSINESS);
        Booking booking = new Booking();
        booking.setPickupStop(new BookingStop(place("1 Baker Street", 51.5, -0.12)));
        booking.getStops().add(new BookingStop(place("2 Bond Street", 51.51, -0.14)));
        // The service carries one extra, Child seat, with a maximum of 2, which the count picker
        // later reports as its maximum.
        booking.setServiceRecord(new Gson().fromJson("{remoteId:1,name:'Saloon',extras:[{name:'Child seat',maxCount:2}]}", BookingService.class));
        activity = TestApp.launch(BookingDetailsActivity.class,
                BookingDetailsActivity.newIntentForBooking(TestApp.app(), booking, true, new ResponseTimeRange(2, 5)));
        // All three parts load asynchronously; opening any of them earlier would find no row to
        // click.
        await(() -> text(activity, R.id.text_fare_amount).equals("£5.66") && references().getChildCount() == 2
                && activity.findViewById(R.id.text_pay_by_loyalty_card).getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePassengersAreCounted() {
        Activity editor = open(R.id.passenger_container);
        ((CountPickerView) editor.findViewById(R.id.count_picker)).setValue(3);
        // click returns the editor, and back requires that editor to be finishing before it relays
        // the result.
        back(click(editor, R.id.done));
        assertEquals("3 passengers", text(activity, R.id.passengers));
    }

    @Test
    public void anExtraIsAddedWithItsCount() {
        Activity extras = open(R.id.add_extras);
        ListView list = extras.findViewById(R.id.list);
        // Clicking the extra starts a nested count picker from the extras screen, so that result
        // goes to the extras screen, not the confirm screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent pick = shadowOf(extras).getNextStartedActivityForResult().intent;
        FragmentActivity picker = Robolectric.buildActivity(BookingExtrasCountPickerActivity.class, pick).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ((CountPickerView) picker.findViewById(R.id.count_picker)).getMaxValue());
        ((CountPickerView) picker.findViewById(R.id.count_picker)).setValue(2);
        click(picker, R.id.action_set);
        shadowOf(extras).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The list row shows the count that was picked, and the confirm screen shows it as count ×
        // name.
        assertEquals("Child seat: 2", list.getAdapter().getItem(0));
        back(click(extras, R.id.done));
        assertEquals("2 × Child seat", text(activity, R.id.booking_extras));
    }

    @Test
    public void notesAreWrittenForTheDriver() {
        Activity input = open(R.id.add_note);
        ((TextView) input.findViewById(R.id.text)).setText("Ring twice");
        back(click(input, R.id.done));
        assertEquals("Ring twice", text(activity, R.id.text_booking_notes));
    }

    @Test
    public void theBookerIsEdited() {
        // Before editing, the booker row shows its prompt text.
        assertEquals("Add who the booking is for", text(activity, R.id.booker_name));
        Activity editor = open(R.id.booker_container);
        ((TextView) editor.findViewById(R.id.edit_name)).setText("Cat");
        ((TextView) editor.findViewById(R.id.edit_phone)).setText("+449876");
        ((TextView) editor.findViewById(R.id.edit_email)).setText("cat@acme.com");
        back(click(editor, R.id.done));
        assertEquals("Cat +449876 cat@acme.com", text(activity, R.id.booker_name) + " " + text(activity, R.id.booker_phone) + " " + text(activity, R.id.booker_mail));
    }

    @Test
    public void aPromoCodeIsAppliedAndRemoved() throws InterruptedException {
        // An unknown code keeps the promo screen open with an error; save10 in lower case is
        // accepted for SAVE10, closes the screen and lowers the quote.
        Activity promo = open(R.id.promo_view);
        ((TextView) promo.findViewById(R.id.edit_code)).setText("nope");
        click(promo, R.id.action_apply);
        await(() -> promo.findViewById(R.id.text_error_message).getVisibility() == View.VISIBLE);
        assertEquals("This promo code is not valid", text(promo, R.id.text_error_message));
        ((TextView) promo.findViewById(R.id.edit_code)).setText("save10");
        click(promo, R.id.action_apply);
        await(promo::isFinishing);
        back(promo);
        await(() -> text(activity, R.id.text_fare_amount).equals("£5.10"));
        assertEquals("Promo: 10% off", text(activity, R.id.text_promo));

        Thread.sleep(600); // past the promo row's repeat-click window
        // Reopening with a promo applied and pressing apply again removes it, bringing the quote
        // back to £5.66.
        Activity remove = open(R.id.promo_view);
        back(click(remove, R.id.action_apply));
        await(() -> text(activity, R.id.text_fare_amount).equals("£5.66"));
    }

    @Test
    public void referencesArePickedFromTheListOrTyped() throws InterruptedException {
        // Position 0 of the listed type's values is picked; the second row has no list, so its
        // value is typed.
        Activity picker = openReference(0);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        back(click(picker, R.id.action_select));
        assertEquals("Marketing", text(references().getChildAt(0), R.id.reference_value));

        Thread.sleep(600); // past the reference rows' repeat-click window
        Activity typed = openReference(1);
        ((TextView) typed.findViewById(R.id.edit_reference)).setText("P-42");
        back(click(typed, R.id.action_select));
        assertEquals("P-42", text(references().getChildAt(1), R.id.reference_value));
    }

    @Test
    public void aMandatoryReferenceNeedsAValueAndAListedOneAValueOfTheList() throws InterruptedException {
        // Selecting with no value shows the required message; a search that matches nothing shows
        // the information container and disables select.
        Activity listed = openReference(0);
        click(listed, R.id.action_select);
        assertEquals("This reference is required.", text(listed, R.id.information));
        ((TextView) listed.findViewById(R.id.search_view)).setText("zzz");
        assertEquals(View.VISIBLE, listed.findViewById(R.id.references_information_container).getVisibility());
        assertFalse(listed.findViewById(R.id.action_select).isEnabled());
        // Finished directly, so no result is relayed and request is simply replaced by the next
        // open.
        listed.finish();

        Thread.sleep(600);
        Activity typed = openReference(1);
        // An empty typed mandatory reference is refused the same way, and the editor stays open.
        click(typed, R.id.action_select);
        assertEquals("This reference is required.", text(typed, R.id.information));
        assertFalse(typed.isFinishing());
    }

    @Test
    public void theLoyaltyCardIsSkippedOrPaysPartOfTheFareAndItsInfoIsShown() throws InterruptedException {
        // Skipping the card hides the filled loyalty row on the confirm screen.
        Activity skip = open(R.id.text_pay_by_loyalty_card);
        back(click(skip, R.id.buttonDoNotUseCard));
        assertEquals(View.GONE, activity.findViewById(R.id.container_loyalty_card_filled).getVisibility());

        Thread.sleep(600); // past the row's repeat-click window
        Activity pay = open(R.id.text_pay_by_loyalty_card);
        assertEquals("£20.00", text(pay, R.id.textBalance));
        click(pay, R.id.iconInfo);
        // The info screen is built from the intent the payment screen started; no result is
        // relayed from it.
        Activity info = Robolectric.buildActivity(LoyaltyCardInfoActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        assertEquals("Card number 6001 £20.00 Miles", text(info, R.id.textNumber) + " " + text(info, R.id.textBalance) + " " + text(info, R.id.textProgramName));
        // Paying 5 shows £5.00, and placing the booking draws it from the card, so the server
        // balance goes from 20 to 15.
        back(enter(pay, "5"));
        assertEquals("£5.00", text(activity, R.id.text_loyalty_card_amount));
        click(activity, R.id.action_confirm);
        await(activity::isFinishing);
        assertEquals(15, server.loyaltyBalance("bob@acme.com"), 0.001);
    }

    @Test
    public void aLoyaltyAmountOverTheBalanceUnderTheMinimumOrOverTheFareIsRefused() {
        Activity pay = open(R.id.text_pay_by_loyalty_card);
        // Each refused amount shows its message and keeps the screen open; the same field is
        // reused, so each entry replaces the last.
        String[][] refused = {{"25", "The card's balance is lower than this amount."}, {"4", "This amount is below the card's minimum payment."},
                {"6", "This amount is more than the fare."}, {"five", "Enter an amount such as 5.50."}};
        for (String[] amount : refused) {
            enter(pay, amount[0]);
            assertEquals(amount[1], text(pay, R.id.information));
            assertFalse(pay.isFinishing());
        }
    }

    /**
     * Types the amount and fires the IME done action, which is what submits it; returns the same
     * activity so it can be passed to back.
     */
    private Activity enter(Activity pay, String amount) {
        TextView field = pay.findViewById(R.id.editLoyaltyCardAmount);
        field.setText(amount);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return pay;
    }

    /**
     * The reference row is clicked here, so open is called with 0 to avoid a second click. The
     * wait ends when the listed type shows its three values, or the typed one shows none, and the
     * progress view is gone.
     */
    private Activity openReference(int row) {
        references().getChildAt(row).performClick();
        Activity picker = open(0);
        await(() -> ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildCount() == (row == 0 ? 3 : 0)
                && picker.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        return picker;
    }

    /** Clicks the confirm screen's view (none for 0) and starts the sub-editor it asked for. */
    private Activity open(int viewId) {
        if (viewId != 0) {
            activity.findViewById(viewId).performClick();
        }
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup drives the activity through create, start and resume; idling then runs posted work
        // before the caller reads views.
        Activity editor = Robolectric.buildActivity(classOf(request), request).setup().get();
        shadowOf(getMainLooper()).idle();
        return editor;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void back(Activity editor) {
        assertTrue(editor.isFinishing());
        // Relays against the stored request, then idles so the confirm screen has rebound before
        // the caller reads it.
        shadowOf(activity).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView references() {
        return activity.findViewById(R.id.references);
    }

    /**
     * Same lenient-JSON Place builder as in BookingConfirmTest, without the airport field.
     */
    private static Place place(String text, double latitude, double longitude) {
        return new Place(new Gson().fromJson("{address:'" + text + "',latitude:" + latitude + ",longitude:" + longitude + "}", Address.class));
    }
}
