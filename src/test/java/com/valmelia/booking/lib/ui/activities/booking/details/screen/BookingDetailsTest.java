/*
 * Robolectric tests drive the booking details screen against a stub booking server that each test
 * starts fresh. setUp registers one service, signs in a private profile and places a booking,
 * which the tests then open as 1001; bookings a test creates later are opened as 1002 and 1003. To
 * move a booking on, a test advances its status on the server with moveOn, forces a sync and waits
 * for the status text, so each assertion runs only once the new state is on screen. The helpers
 * all read the activity field that launch sets, so view, text, fragment, click and map work only
 * after a launch.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valmelia.booking.lib.TestApp.app;
import static com.valmelia.booking.lib.TestApp.await;
import static com.valmelia.booking.lib.TestApp.find;
import static com.valmelia.booking.lib.TestApp.get;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.FullScreenTextActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.PickupScreenFragment;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class BookingDetailsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private BookingServer server;
    /**
     * Replaced on every launch, so the helpers always read the screen opened most recently.
     */
    private BookingDetailsActivity activity;

    @Before
    public void setUp() {
        // The server must be running before the service is added and before sign-in and placing
        // the booking, which both go through it.
        server = TestApp.startServer();
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        TestApp.signIn(Profile.PRIVATE);
        TestApp.placeBooking();
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test's setUp start its own server.
        server.stop();
    }

    @Test
    public void aPlacedBookingIsFollowedAsTheServiceMovesItOn() {
        // The pickup screen is the parent of the details screen; its fragment receives the result
        // that opens the details.
        PickupScreenActivity pickup = TestApp.launch(PickupScreenActivity.class, PickupScreenActivity.intent(app()));
        // The confirm screen (opened for result 4) placed the booking.
        pickup.getSupportFragmentManager().findFragmentByTag(PickupScreenFragment.TAG).onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) booking()));
        // getNextStartedActivity pops started intents newest first, so the details intent comes
        // out before the two PickupScreenActivity entries beneath it.
        Intent details = shadowOf(pickup).getNextStartedActivity(); // the newest first
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Beneath it the rebuilt back stack: the parent and the home screen.
        assertEquals(PickupScreenActivity.class.getName(), shadowOf(pickup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PickupScreenActivity.class.getName(), shadowOf(pickup).getNextStartedActivity().getComponent().getClassName());
        // Opening the captured intent checks that it alone carries enough to show the booking just
        // placed.
        launch(details);
        assertEquals("Booking 1001", ((TextView) view(R.id.toolbar).findViewById(R.id.toolbar_title)).getText().toString());
        // With no driver yet the search progress is shown and the card reads the search message.
        assertEquals(View.VISIBLE, view(R.id.driver_search_progress).getVisibility());
        assertEquals("Looking for a driver", text(R.id.text_card_information));

        // The driver sits 0.005 degrees of latitude north of the service point at 51.5, -0.12.
        server.addDriver("Dan", "Toyota Prius", "LB12 ABC", 51.505, -0.12);
        // moveOn advances the status on the server only; nothing reaches the screen until
        // syncUntil pulls it.
        server.moveOn(1001);
        syncUntil("Your driver is on the way");
        assertEquals("Dan", text(R.id.text_driver_name));
        assertEquals("Toyota Prius", text(R.id.text_name_vehicle));
        assertEquals("LB12 ABC", text(R.id.text_reg_number_vehicle));
        assertEquals("Arrives in 2 min", text(R.id.text_card_information));
        await(() -> map().getMarkers().size() == 3); // the pin with the minutes, pickup and drop-off

        // A second step moves the same booking on to arrived, and the card then counts down to
        // zero minutes.
        server.moveOn(1001);
        syncUntil("Your driver has arrived");
        assertEquals("Arrives in 0 min", text(R.id.text_card_information));
    }

    @Test
    public void eachPartOfTheBookingIsShownAndThoseItLacksAreHidden() {
        // The booking from setUp has only a service and an immediate pickup, so every optional
        // section below must be GONE.
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        assertEquals("As soon as possible", text(R.id.pickup_time));
        assertEquals("Saloon", text(R.id.booking_service_name));
        for (int lacking : new int[]{R.id.booking_extras, R.id.promo_view, R.id.booker_container, R.id.booker_passport_container,
                R.id.confirmation_note, R.id.layout_add_stop_or_notes, R.id.flight_information_container, R.id.references_container,
                R.id.container_fare_and_loyalty}) {
            assertEquals(View.GONE, view(lacking).getVisibility());
        }

        // The second booking is built and submitted after signing in again with the business
        // profile.
        TestApp.signIn(Profile.BUSINESS);
        Booking later = TestApp.newBooking();
        // Gson builds the service record from JSON; its one extra allows up to 2, and the next
        // line sets the count to that maximum, shown as "2 × Child seat".
        later.setServiceRecord(new Gson().fromJson("{remoteId:1,name:'Walls Estate',extras:[{name:'Child seat',maxCount:2}]}", BookingService.class));
        later.getBookingExtras().get(0).setCount(2);
        // 86_400_000 ms is 24 hours, so the pickup is a day ahead and the screen shows a formatted
        // time in place of "As soon as possible".
        Date tomorrow = new Date(System.currentTimeMillis() + 86_400_000L);
        later.setTime(new BookingDate(tomorrow), 0, false, null);
        later.setNotes("Ring twice");
        later.setVoucher(new Gson().fromJson("{code:'SAVE10',discountPercent:10,description:'10% off'}", Voucher.class));
        later.setBooker(new Passenger("Cat", "+449876", "cat@acme.com"));
        for (String reference : new String[]{"{referenceType:{id:1,name:'department'},value:'Legal'}", "{referenceType:{id:2,name:'job code'},value:'JC-778'}"}) {
            later.getReferences().add(new Gson().fromJson(reference, Reference.class));
        }
        // The card registered on the server and the 6 spent on the booking must show as "£6.00" in
        // the fare and loyalty section.
        server.addLoyaltyCard("bob@acme.com", "6001", 20, 5, "Miles", "A mile a pound");
        later.setLoyaltyCardAmount(6);
        get(WsClient.class).createBooking(later).toBlocking().first();
        launch(BookingDetailsActivity.newIntent(app(), 1002));
        // The expected text comes from the same formatter the screen is checked against, so the
        // assertion does not depend on the clock or locale.
        String time = new ResourceStrings().formatTime(tomorrow, true, false);
        assertEquals(time, text(R.id.pickup_time));
        assertEquals("Walls Estate", text(R.id.booking_service_name));
        assertEquals("2 × Child seat", text(R.id.booking_extras));
        assertEquals("Ring twice", text(R.id.text_booking_notes));
        assertEquals("10% off", text(R.id.text_promo_description));
        assertEquals("Cat +449876 cat@acme.com", text(R.id.booker_name) + " " + text(R.id.booker_phone) + " " + text(R.id.booker_mail));
        assertNotNull(find(view(R.id.references_container), "Legal"));
        assertNotNull(find(view(R.id.references_container), "JC-778"));
        assertEquals("£6.00", text(R.id.text_loyalty_card_amount));
        // isShown also needs every ancestor to be visible, so this proves the whole fare and
        // loyalty container is on screen.
        assertTrue(view(R.id.text_loyalty_card_amount).isShown());

        // The same booking object is sent again with a flight set; the server keeps it as a new
        // booking, opened as 1003.
        later.setTime(new BookingDate(tomorrow), 0, true, "BA117");
        get(WsClient.class).createBooking(later).toBlocking().first();
        launch(BookingDetailsActivity.newIntent(app(), 1003));
        // The flight line shows the flight number followed by the same formatted pickup time.
        assertEquals(View.VISIBLE, view(R.id.flight_information_container).getVisibility());
        assertEquals("BA117 " + time, text(R.id.flight_information) + " " + text(R.id.flight_time));
    }

    @Test
    public void theBookingIsCancelledAfterAskingTwiceAndTheUserGoesHome() {
        // Cancelling needs two dialogs: the first offers "Cancel booking", the second asks for a
        // "Yes".
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        view(R.id.button_cancel).performClick();
        click("cancel_dialog", "Cancel booking");
        click("sure_cancel_dialog", "Yes");
        // The cancellation completes asynchronously, so the server status is read only once the
        // screen is finishing.
        await(() -> activity.isFinishing());
        assertEquals("CANCELLED", booking().getStatus());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupScreenActivity.class.getName(), home.getComponent().getClassName());
        // The home intent clears the task, so Back cannot return to the cancelled booking.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void whenNoDriverIsFoundTheUserTriesAgainOrCancels() {
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        // With no driver registered, one step on the server gives "No drivers found".
        server.moveOn(1001);
        syncUntil("No drivers found");
        click("no_drivers_dialog", "Try again");
        // "Try again" must dismiss the dialog, so the fragment is no longer added.
        assertFalse(fragment().getChildFragmentManager().findFragmentByTag("no_drivers_dialog").isAdded());
        await(() -> text(R.id.text_booking_status).equals("Looking for a driver"));
        // Retrying leaves the booking live on the server, and the screen goes back to searching.
        assertEquals("CONFIRMED", booking().getStatus());

        server.moveOn(1001);
        syncUntil("No drivers found");
        // The second time "Cancel" is chosen, which cancels the booking and closes the screen.
        click("no_drivers_dialog", "Cancel");
        await(() -> activity.isFinishing());
        assertEquals("CANCELLED", booking().getStatus());
    }

    @Test
    public void theDriverIsToldThePassengerIsReadyTheTrackingIsSharedAndTheOperatorCalled() {
        // The driver is added and the status moved on before launch, so the screen opens with both
        // the cancel button and the ready bar.
        server.addDriver("Dan", "Toyota Prius", "LB12 ABC", 51.505, -0.12);
        server.moveOn(1001);
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        // At the end of the scroll "Cancel booking" stands above the "I'm ready" bar.
        ((AppBarLayout) view(R.id.app_bar_layout)).setExpanded(false, false);
        ((NestedScrollView) view(R.id.booking_layout).getParent()).scrollTo(0, 10_000);
        // Idling the main looper applies the collapse and the scroll before any position is
        // measured.
        shadowOf(getMainLooper()).idle();
        int[] cancel = new int[2];
        int[] ready = new int[2];
        view(R.id.button_cancel).getLocationInWindow(cancel);
        view(R.id.container_ready).getLocationInWindow(ready);
        // The cancel button's bottom edge must not overlap the ready bar: a button at y 1500 with
        // height 120 ends at 1620 and passes if the bar starts at 1620 or lower.
        assertTrue(cancel[1] + view(R.id.button_cancel).getHeight() <= ready[1]);
        view(R.id.button_ready).performClick();
        // Telling the driver is asynchronous; the indicator replaces the button once the server
        // has accepted it.
        await(() -> view(R.id.indicator_ready).getVisibility() == View.VISIBLE);
        assertTrue(booking().isReady());
        assertEquals(View.GONE, view(R.id.button_ready).getVisibility());

        view(R.id.button_share_tracking).performClick();
        // The tracking link is only available after a server round trip, so the test waits for the
        // view intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("http://127.0.0.1:8180/track/"));

        view(R.id.button_call_us).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the operator number as the scheme-specific part of its URI.
        assertEquals("+442071234567", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void aPaymentProblemIsPutRightFromThePaymentRowAndTheFullPickupIsRead() {
        // The payment for booking 1001 is marked as failed before launch, so the screen opens
        // showing the error icon.
        server.failPayment(1001);
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        assertEquals(View.VISIBLE, view(R.id.ic_method_of_payment_error).getVisibility());
        view(R.id.method_of_payment).performClick();
        // Tapping the payment row opens the server's payment page for this booking.
        assertEquals("http://127.0.0.1:8180/pay/1001", shadowOf(activity).getNextStartedActivity().getDataString());

        // The pickup row opens the full address in a separate screen, passed in the extra_body
        // extra.
        view(R.id.container_pickup_location).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenTextActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("1 Baker Street", full.getStringExtra("extra_body"));
    }

    @Test
    public void aBookingUnderwayCanNoLongerBeCancelledAndTheServiceRefusesIt() {
        server.addDriver("Dan", "Toyota Prius", "LB12 ABC", 51.505, -0.12);
        // Three steps from confirmed: on the way, arrived, on board.
        server.moveOn(1001);
        server.moveOn(1001);
        server.moveOn(1001);
        launch(BookingDetailsActivity.newIntent(app(), 1001));
        assertEquals("On board", text(R.id.text_booking_status));
        assertEquals(View.GONE, view(R.id.button_cancel).getVisibility());
        assertEquals(View.GONE, view(R.id.container_ready).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.button_share_tracking).getVisibility());

        // The cancel button is hidden, so the confirmed cancel is called on the presenter directly
        // to check that the server's refusal is handled.
        fragment().presenter.onSureCancelConfirmed();
        // A fragment added beside the details fragment shows the refusal; the screen must stay
        // open and the status must stay ON_BOARD.
        await(() -> activity.getSupportFragmentManager().getFragments().size() > 1);
        assertFalse(activity.isFinishing());
        assertEquals("ON_BOARD", booking().getStatus());

        // One more step completes the trip, after which tracking can no longer be shared.
        server.moveOn(1001);
        syncUntil("Completed");
        assertEquals(View.GONE, view(R.id.button_share_tracking).getVisibility());
    }

    /**
     * A non-empty status text shows the booking has loaded and been bound, which every assertion
     * after a launch relies on.
     */
    private void launch(Intent intent) {
        activity = TestApp.launch(BookingDetailsActivity.class, intent);
        await(() -> !text(R.id.text_booking_status).isEmpty());
    }

    /**
     * Syncs only booking 1001, blocking until the sync emits, then waits for the screen to show
     * the given status.
     */
    private void syncUntil(String status) {
        get(SyncProcessor.class).syncBooking(1001).toBlocking().first();
        await(() -> text(R.id.text_booking_status).equals(status));
    }

    /**
     * Waits for the dialog with that tag in the details fragment, finds its button by the visible
     * text and clicks it; the assertion message names the missing label.
     */
    private void click(String dialogTag, String button) {
        await(() -> fragment().getChildFragmentManager().findFragmentByTag(dialogTag) != null);
        View found = find(fragment().getChildFragmentManager().findFragmentByTag(dialogTag).requireView(), button);
        assertNotNull(button, found);
        found.performClick();
        // Idling the main looper runs work the click posted, such as dismissing the dialog.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * A one-element array lets the lambda hand out the map; if getMapAsync has not called back
     * before returning, the result is null.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment().getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName())).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private Booking booking() {
        // Reads the server's first stored booking, which is the one placed in setUp, and parses it
        // with Gson.
        return new Gson().fromJson(server.bookings().get(0), Booking.class);
    }

    private BookingDetailsFragment fragment() {
        // The details fragment lives in the activity's R.id.container.
        return (BookingDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        return TestApp.view(activity, id);
    }

    private String text(int id) {
        return TestApp.text(activity, id);
    }
}
