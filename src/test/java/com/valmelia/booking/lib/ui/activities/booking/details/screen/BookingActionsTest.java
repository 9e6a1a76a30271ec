/*
 * Exercises a placed booking's details screen against a stub server. setUp places one booking,
 * opens BookingDetailsActivity for its remote id 1001, and waits until a status shows. moveOn
 * advances the booking on the server, syncs it through SyncProcessor and waits for the status
 * text. The options menu is used through the booking_options fragment. Started screens are popped
 * with next, which checks their class, and their results are relayed with receiveResult. The
 * controller is kept so the activity can be recreated during a test.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valmelia.booking.lib.TestApp.app;
import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.find;
import static com.valmelia.booking.lib.TestApp.get;
import static com.valmelia.booking.lib.TestApp.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.booking.receipt.ReceiptActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import stubs.bookingserver.BookingServer;

/** The options, receipt, rating and driver photo of a booking's details screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingActionsTest {

    private BookingServer server;
    /**
     * Kept so a test can recreate the activity; the activity field must then be reassigned from
     * it.
     */
    private ActivityController<BookingDetailsActivity> controller;
    private BookingDetailsActivity activity;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addDriver("Dan", "Toyota Prius", "LB12 ABC", 51.505, -0.12);
        TestApp.signIn(Profile.PRIVATE);
        TestApp.placeBooking();
        // 1001 is the remote id the placed booking gets from the stub; moveOn and the rate screen
        // use the same id.
        controller = Robolectric.buildActivity(BookingDetailsActivity.class, BookingDetailsActivity.newIntent(app(), 1001)).setup();
        activity = controller.get();
        // The status is filled once the booking has loaded, so no test starts on an empty screen.
        await(() -> !text(activity, R.id.text_booking_status).isEmpty());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachOptionOpensItsScreenOrDoesItsAct() {
        option("Repeat");
        // Repeat opens a new editor with a copy that has no remote id yet but keeps the stops.
        Booking repeat = done(next(BookingDetailsActivity.class)).getParcelableExtra("booking");
        assertNull(repeat.getRemoteId());
        assertEquals("2 Bond Street", repeat.getStops().get(1).getAddress());
        option("Return journey");
        // Return journey sets the copy flag and swaps the ends, so the drop-off becomes the
        // original pickup.
        Intent back = done(next(BookingDetailsActivity.class));
        assertTrue(back.getBooleanExtra("copy", false));
        assertEquals("1 Baker Street", ((Booking) back.getParcelableExtra("booking")).getStops().get(1).getAddress());
        option("Change pickup time");
        Intent time = next(PickupTimeActivity.class);
        Activity picker = TestApp.click(TestApp.launch(PickupTimeActivity.class, time), R.id.select);
        Date later = ((BookingDate) shadowOf(picker).getResultIntent().getParcelableExtra("date")).getDate();
        shadowOf(activity).receiveResult(time, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The new time is sent to the server and then shown; the stored and picked times are
        // compared in whole seconds.
        await(() -> !booking().getDate().isAsap());
        assertEquals(later.getTime() / 1000, booking().getDate().getDate().getTime() / 1000);
        await(() -> text(activity, R.id.pickup_time).equals(new ResourceStrings().formatTime(later, true, false)));
        option("Call us");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        option("Cancel booking");
        await(() -> fragment().getChildFragmentManager().findFragmentByTag("cancel_dialog") != null);
        // Back dismisses the cancel dialog without cancelling; Close then removes the options
        // sheet, and the screen stays open.
        activity.onBackPressed();
        option("Close");
        await(() -> options() == null);
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void theOptionsFollowTheBookingsStateAndOutliveARecreation() {
        // A new booking can be edited or cancelled but has no receipt. Once the driver is on the
        // way, editing and time changes are gone. Once it is completed, only the after-trip
        // options remain.
        assertTrue(offered("Edit") && offered("Cancel booking") && !offered("Send receipt"));
        moveOn(1, "Your driver is on the way");
        assertTrue(offered("Cancel booking") && !offered("Edit") && !offered("Change pickup time"));
        // The menu is left open across the recreation, and the options fragment must come back in
        // the new instance so Call us can still be tapped.
        shadowOf(activity).clickMenuItem(R.id.action_more);
        activity = controller.recreate().get();
        tap("Call us");
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        tap("Close");
        moveOn(3, "Completed");
        assertTrue(offered("Send receipt") && offered("Repeat") && !offered("Edit") && !offered("Cancel booking"));
    }

    @Test
    public void theEditedBookingIsSavedAndComesBackToTheDetails() {
        option("Edit");
        Intent editing = next(BookingDetailsActivity.class);
        BookingDetailsActivity editor = Robolectric.buildActivity(BookingDetailsActivity.class, editing).setup().get();
        // The editor's fragment gets a result carrying the note Gate 4 directly, as if its note
        // screen had returned it.
        editor.getSupportFragmentManager().findFragmentById(R.id.container).onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", "Gate 4"));
        editor.findViewById(R.id.action_confirm).performClick();
        await(editor::isFinishing);
        // Saving an edit updates the stored booking instead of adding a second one.
        assertEquals(1, server.bookings().size());
        assertEquals("Gate 4", booking().getNotes());
        shadowOf(activity).receiveResult(editing, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await(() -> text(activity, R.id.text_booking_notes).equals("Gate 4"));
    }

    @Test
    public void theReceiptGoesToAValidEmailOnly() throws InterruptedException {
        // The receipt option is only offered once the booking is completed.
        complete();
        option("Send receipt");
        Intent intent = next(ReceiptActivity.class);
        // The receipt screen is prefilled with the signed-in user's email.
        assertEquals("ann@example.com", intent.getStringExtra("extra_email"));
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, intent).setup().get();
        ((EditText) receipt.findViewById(R.id.edit_email)).setText("ann@example");
        receipt.findViewById(R.id.button_send_receipt).performClick();
        shadowOf(getMainLooper()).idle();
        // A malformed address is refused on the screen, and nothing reaches the server.
        assertEquals("Enter a valid e-mail", text(receipt, R.id.information));
        assertTrue(server.sentReceipts().isEmpty());
        Thread.sleep(600); // past the send button's repeat-click window
        ((EditText) receipt.findViewById(R.id.edit_email)).setText("accounts@example.com");
        receipt.findViewById(R.id.button_send_receipt).performClick();
        await(receipt::isFinishing);
        assertEquals("accounts@example.com", server.sentReceipts().get(0).get("email").getAsString());
    }

    @Test
    public void theJourneyIsRatedWithTheRequiredAnswersAndTheRatingShows() {
        // Driving is required and Car optional; a required question's label ends with an asterisk.
        server.addRatingQuestion("Driving", true);
        server.addRatingQuestion("Car", false);
        complete();
        activity.findViewById(R.id.button_rate_journey).performClick();
        shadowOf(getMainLooper()).idle();
        Intent intent = next(RateActivity.class);
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
        ViewGroup questions = rate.findViewById(R.id.questions);
        await(() -> questions.getChildCount() == 4);
        // With no driver photo set, the author image is not a bitmap.
        assertFalse(((ImageView) rate.findViewById(R.id.image_author)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Driving *", ((TextView) questions.getChildAt(0)).getText().toString());
        ((RatingBar) rate.findViewById(R.id.rating_bar)).setRating(4);
        // Submit stays disabled while a required question is unanswered, even with an overall
        // rating set.
        assertTrue(!rate.findViewById(R.id.button_submit).isEnabled());
        ((RatingBar) questions.getChildAt(1)).setRating(5);
        ((EditText) rate.findViewById(R.id.edit_comment)).setText("Smooth");
        rate.findViewById(R.id.button_submit).performClick();
        await(rate::isFinishing);
        JsonObject rated = server.bookings().get(0);
        assertEquals(4, rated.get("rating").getAsInt());
        // Only the answered question appears among the answers sent.
        assertEquals("{\"1\":5.0}", rated.get("ratingAnswers").toString());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        // After the rating screen returns, the details screen shows the rating and hides the rate
        // button.
        await(() -> activity.findViewById(R.id.rating_bar).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.button_rate_journey).getVisibility());
    }

    @Test
    public void theDriversPhotoIsShownLargeAndBackClosesIt() {
        // An 8 by 8 PNG is enough for the photo to decode as a bitmap.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.setDriverPhoto("Dan", png.toByteArray());
        // The photo view is clicked only after a driver has been assigned.
        moveOn(1, "Your driver is on the way");
        activity.findViewById(R.id.image_driver_photo).performClick();
        await(() -> fragment().getChildFragmentManager().findFragmentByTag("driver_photo") != null);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back removes the photo fragment instead of closing the screen.
        assertNull(fragment().getChildFragmentManager().findFragmentByTag("driver_photo"));
        assertTrue(!activity.isFinishing());

        moveOn(3, "Completed");
        // The rate screen for the same booking shows the driver's photo as its author image.
        RateActivity rate = Robolectric.buildActivity(RateActivity.class, RateActivity.createIntent(activity, 1001)).setup().get();
        await(() -> ((ImageView) rate.findViewById(R.id.image_author)).getDrawable() instanceof BitmapDrawable);
    }

    private void complete() {
        // Four server steps take a new booking to Completed, the same total as moveOn(1) followed
        // by moveOn(3).
        moveOn(4, "Completed");
    }

    /**
     * Advances the server state times times, then syncs the booking and blocks until the first
     * emission. It then waits for the status text to match, so the screen is up to date before the
     * caller goes on.
     */
    private void moveOn(int times, String status) {
        for (int i = 0; i < times; i++) {
            server.moveOn(1001);
        }
        get(SyncProcessor.class).syncBooking(1001).toBlocking().first();
        await(() -> text(activity, R.id.text_booking_status).equals(status));
    }

    /**
     * Opens the overflow menu, which shows the options sheet, then taps a button in it by label.
     */
    private void option(String button) {
        shadowOf(activity).clickMenuItem(R.id.action_more);
        tap(button);
    }

    /**
     * Waits for the sheet to be added, finds the button by its text, and idles so the click's
     * effects land.
     */
    private void tap(String button) {
        await(() -> options() != null);
        find(options().requireView(), button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Closes the sheet again after looking, so each check starts with it closed.
     */
    private boolean offered(String button) {
        shadowOf(activity).clickMenuItem(R.id.action_more);
        await(() -> options() != null);
        boolean offered = find(options().requireView(), button) != null;
        tap("Close");
        return offered;
    }

    private Fragment options() {
        return fragment().getChildFragmentManager().findFragmentByTag("booking_options");
    }

    /**
     * Started activities appear asynchronously; once read, the intent is removed from the queue.
     */
    private Intent next(Class<?> screen) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen opened closes unchanged: the results come back in the order the screens were opened. */
    private Intent done(Intent intent) {
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return intent;
    }

    /**
     * Reads the first stored booking's JSON from the server back into a Booking, so tests see what
     * was saved, not what the screen shows.
     */
    private Booking booking() {
        return new Gson().fromJson(server.bookings().get(0), Booking.class);
    }

    private BookingDetailsFragment fragment() {
        return (BookingDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
