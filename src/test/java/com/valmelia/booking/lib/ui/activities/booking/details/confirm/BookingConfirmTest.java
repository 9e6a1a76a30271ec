/*
 * Drives the booking editor end to end against a stub booking server. Each test opens
 * BookingDetailsActivity in editing mode through launch, then acts on the confirm fragment's views
 * or calls its presenter, and checks both what the screen shows and what the server received.
 * Sub-screens are reached through the Robolectric shadow: the test reads the intent the editor
 * started, sometimes builds that activity, and hands its result back with receiveResult. The
 * server and the activity field are shared by all helpers, so every helper assumes launch has
 * already run.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.judopay.judokit.android.JudoStandIn;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.CreditCard;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.AirportTripType;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.ui.activities.TransferFlightDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.methodofpayment.MethodOfPaymentSelectorActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.dialogs.ServicesDialogFragment;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class BookingConfirmTest {

    /**
     * Stub server started fresh for each test; tests read placed bookings and receipts from it,
     * and stop it to force a failure.
     */
    private BookingServer server;
    /**
     * Editor under test, replaced by every launch call; all view helpers look up their views in
     * it.
     */
    private BookingDetailsActivity activity;

    @Before
    public void setUp() {
        server = TestApp.startServer();
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addService(2, "Executive", "Leather seats", "EXECUTIVE", 51.5, -0.12, 10);
        server.addVehicle(1, 51.505, -0.12);
        server.addVehicle(2, 51.49, -0.12);
        server.setFare(2, 10, 4);
        TestApp.signIn(Profile.PRIVATE);
    }

    @After
    public void tearDown() {
        // The JudoStandIn paid flag outlives a single test, so it is put back to false for the
        // next one.
        JudoStandIn.setPaid(false);
        server.stop();
    }

    @Test
    public void theBookingIsReviewedAndPlacedAndItsDetailsOpen() {
        // The first screen shows the defaults launch passes in: a pickup plus one drop-off, the
        // Saloon service, ASAP with the 2 to 5 minute range, and cash.
        launch(place("1 Baker Street", 51.5, -0.12, false));
        assertEquals(2, stops().getAdapter().getItemCount());
        assertEquals("Saloon", text(R.id.booking_service_name));
        assertEquals("As soon as possible (2-5 min)", text(R.id.pickup_time));
        assertEquals("Cash", text(R.id.method_of_payment));
        assertEquals("New booking", ((TextView) view(R.id.toolbar).findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Passengers and extras: Add notes for the driver, Add extras, Add a promo code", text(R.id.header_passengers_and_extras) + ": "
                + text(R.id.add_note) + ", " + text(R.id.add_extras_text) + ", " + text(R.id.text_promo_add));
        // Business-only rows and error elements stay hidden for a private booking that has a valid
        // service.
        for (int hidden : new int[]{R.id.booker_container, R.id.booker_passport_container, R.id.confirmation_note, R.id.text_or_label, R.id.icon_service_error}) {
            assertEquals(View.GONE, view(hidden).getVisibility());
        }
        // The empty-service icon must not carry the error colour while a service is chosen.
        assertNotEquals(ContextCompat.getColor(activity, R.color.error), ((ColorDrawable) view(R.id.icon_service_empty).getBackground().getCurrent()).getColor());
        // The end of the scroll clears the floating BOOK bar.
        assertEquals(view(R.id.action_confirm_container).getHeight(), view(R.id.action_confirm_space).getHeight());

        // Confirm places the booking and finishes the editor; the result intent must carry that
        // booking with the remote id the stub gave it, 1001.
        view(R.id.action_confirm).performClick();
        TestApp.await(() -> activity.isFinishing());
        JsonObject placed = server.bookings().get(0);
        assertEquals("ann@example.com", placed.get("owner").getAsString());
        assertEquals("2 Bond Street", placed.getAsJsonArray("stops").get(1).getAsJsonObject().get("address").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1001L, (long) ((Booking) shadowOf(activity).getResultIntent().getParcelableExtra("data")).getRemoteId());
    }

    @Test
    public void theStopsAreAddedEditedRemovedReorderedAndThePickupIsWhereTheDeviceIs() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        view(R.id.add_stop).performClick();
        pickAddress("3 Oxford Street", 51.515, -0.13);
        assertEquals(Arrays.asList("1 Baker Street", "3 Oxford Street", "2 Bond Street"), stopTexts());
        // Clicking a row opens the address picker for that row, and the result replaces it, so 3
        // Oxford Street becomes 4 Regent Street; removing row 1 then leaves two stops.
        row(2).performClick();
        pickAddress("4 Regent Street", 51.512, -0.139);
        row(1).findViewById(R.id.stop_remove).performClick();
        assertEquals(Arrays.asList("1 Baker Street", "4 Regent Street"), stopTexts());
        // What DragHelper reports when the drop-off is dragged above the pickup and let go.
        fragment().presenter.onStopMoved(1, 0);
        // The new order is checked only after the drag-finished call has been made.
        fragment().presenter.onStopDragFinished();
        assertEquals(Arrays.asList("4 Regent Street", "1 Baker Street"), stopTexts());

        // The server must know an address at the device coordinates, the permission must be
        // granted and a last known fix set before the click, or the current-location action has
        // nothing to resolve; the lookup finishes asynchronously, hence the await.
        server.addAddress("9 Fleet Street", 51.514, -0.106);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.514);
        here.setLongitude(-0.106);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        view(R.id.action_current_location).performClick();
        TestApp.await(() -> stopTexts().get(0).equals("9 Fleet Street"));
    }

    @Test
    public void thePickupTimeOrTheFlightIsSetFromHere() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        // Without an airport pickup, the time row opens PickupTimeActivity with the pickup stop in
        // its arguments.
        view(R.id.no_flight_pickup_time_container).performClick();
        Intent time = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickupTimeActivity.class.getName(), time.getComponent().getClassName());
        assertEquals("1 Baker Street", new PickupTimeArguments(time.getBundleExtra("data")).getBookingStop().getAddress());
        // now is read before the picker starts, so the default time it returns can be checked
        // against a window measured from that moment.
        long now = System.currentTimeMillis();
        Activity picker = TestApp.click(TestApp.launch(PickupTimeActivity.class, time), R.id.select);
        TestApp.await(picker::isFinishing);
        Date picked = ((BookingDate) shadowOf(picker).getResultIntent().getParcelableExtra("date")).getDate();
        assertTrue(picked.getTime() >= now + 34 * 60_000 && picked.getTime() < now + 41 * 60_000);
        // The picker's result is handed to the editor as if the picker had returned it, and the
        // row then shows the time in the same format.
        shadowOf(activity).receiveResult(time, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(new ResourceStrings().formatTime(picked, true, false), text(R.id.pickup_time));

        activity.finish();
        // An airport pickup swaps the time row for the flight row; the flight result sets the
        // flight number and appends it to the pickup text.
        launch(place("Heathrow T5", 51.47, -0.49, true));
        assertEquals(View.VISIBLE, view(R.id.flight_information_container).getVisibility());
        view(R.id.flight_information_container).performClick();
        Intent flight = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TransferFlightDetailsActivity.class.getName(), flight.getComponent().getClassName());
        shadowOf(activity).receiveResult(flight, Activity.RESULT_OK, new Intent().putExtra("date", picked)
                .putExtra("flight_number", "BA117").putExtra("airportTripType", AirportTripType.ARRIVAL));
        assertEquals("BA117", text(R.id.flight_information));
        assertEquals("Heathrow T5 (BA117)", stopTexts().get(0));
    }

    @Test
    public void anotherServiceIsChosenAndItsAvailabilityAndPriceFollow() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        // With the default Saloon service the quote is £5.66.
        assertEquals("£5.66", text(R.id.text_fare_amount));
        view(R.id.booking_service_container).performClick();
        // The services dialog is added under the tag dialog_ in the fragment's child manager; page
        // 1 of its pager is the second service added in setUp.
        TestApp.await(() -> fragment().getChildFragmentManager().findFragmentByTag("dialog_") instanceof ServicesDialogFragment);
        View dialog = fragment().getChildFragmentManager().findFragmentByTag("dialog_").requireView();
        ((ViewPager) dialog.findViewById(R.id.pager)).setCurrentItem(1);
        // Set becomes usable only once the page is ready, and the new quote also arrives
        // asynchronously.
        TestApp.await(() -> dialog.findViewById(R.id.action_set).isEnabled());
        dialog.findViewById(R.id.action_set).performClick();
        TestApp.await(() -> text(R.id.text_fare_amount).equals("£17.10"));
        assertEquals("Executive", text(R.id.booking_service_name));
    }

    @Test
    public void theMethodOfPaymentIsChosen() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        // The selector is built from the exact intent the editor started, and its result code and
        // intent are relayed back unchanged.
        view(R.id.method_of_payment_container).performClick();
        Intent choose = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity selector = Robolectric.buildActivity(MethodOfPaymentSelectorActivity.class, choose).setup().get();
        selector.findViewById(R.id.method_card).performClick();
        shadowOf(activity).receiveResult(choose, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("Card", text(R.id.method_of_payment));
    }

    @Test
    public void aCardBookingIsPaidFirstAndADeclinedCardPlacesNothing() throws InterruptedException {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        // The presenter is told CARD directly, skipping the selector; with no saved card, confirm
        // only starts the add-card screen, which is checked by its class name as a string.
        fragment().presenter.onMethodOfPaymentSelected(MethodOfPayment.CARD);
        view(R.id.action_confirm).performClick();
        assertEquals("com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This default card is set without registering it through WsClient, and the paid flag is
        // still false, so the second confirm ends in the decline dialog and no booking reaches the
        // server.
        CreditCard card = new CreditCard();
        card.setCardToken("tok_1_:_consumer_1");
        TestApp.get(CreditCardManager.class).setDefaultCreditCard(card);
        Thread.sleep(600); // past the confirm button's repeat-click window
        view(R.id.action_confirm).performClick();
        TestApp.await(() -> fragment().getChildFragmentManager().findFragmentByTag("dialog_") != null);
        View dialog = fragment().getChildFragmentManager().findFragmentByTag("dialog_").requireView();
        assertEquals("The card was declined", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertTrue(server.bookings().isEmpty());
    }

    @Test
    public void aCardBookingWithASavedCardIsPreAuthorisedAndPlaced() {
        // The card gets the app's payment consumer reference and is registered through WsClient
        // before it becomes the default. With the paid flag set, confirm pre-authorises the quoted
        // £5.66 and then places the booking. The receipt id stored on the booking leads to that
        // pre-authorisation.
        CreditCard card = new CreditCard();
        card.setCardToken("tok1_:_cons1");
        card.setConsumerReference(TestApp.get(BookingPropertiesProvider.class).getPaymentConsumerReference());
        TestApp.get(CreditCardManager.class).setDefaultCreditCard(TestApp.get(WsClient.class).addCreditCard(card).toBlocking().single());
        JudoStandIn.setPaid(true);
        launch(place("1 Baker Street", 51.5, -0.12, false));
        fragment().presenter.onMethodOfPaymentSelected(MethodOfPayment.CARD);
        view(R.id.action_confirm).performClick();
        TestApp.await(() -> activity.isFinishing());
        BookingServer.Receipt preAuth = server.receipt(server.bookings().get(0).get("paymentReceiptId").getAsString());
        assertEquals("PreAuth", preAuth.type);
        assertEquals("5.66", preAuth.amount);
    }

    @Test
    public void onlyABookingWithADropOffIsPlacedAndARefusalKeepsTheEditorOpen() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        // The pickup row has no remove button; removing the only drop-off disables confirm until a
        // destination is added back.
        assertEquals(View.GONE, row(0).findViewById(R.id.stop_remove).getVisibility());
        row(1).findViewById(R.id.stop_remove).performClick();
        assertEquals(Arrays.asList("1 Baker Street"), stopTexts());
        assertFalse(view(R.id.action_confirm).isEnabled());

        view(R.id.action_add_destination).performClick();
        pickAddress("2 Bond Street", 51.51, -0.14);
        assertTrue(view(R.id.action_confirm).isEnabled());
        // Stopping the server makes placement fail: a dialog appears, the editor stays open, and
        // confirm is enabled again for another try.
        server.stop();
        view(R.id.action_confirm).performClick();
        TestApp.await(() -> fragment().getChildFragmentManager().findFragmentByTag("dialog_") != null);
        assertFalse(activity.isFinishing());
        assertTrue(view(R.id.action_confirm).isEnabled());
    }

    @Test
    public void theFullPickupLocationIsReadAndAbandoningClosesWithoutABooking() {
        // Clicking the pickup row opens FullScreenTextActivity, which must show the whole pickup
        // string.
        String longText = "Terminal 5, Departures, Door 12, next to the taxi rank opposite the multi-storey car park";
        launch(place(longText, 51.5, -0.12, false));
        view(R.id.container_pickup_location).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        Activity reader = Robolectric.buildActivity(FullScreenTextActivity.class, full).setup().get();
        assertEquals(longText, ((TextView) reader.findViewById(R.id.textBody)).getText().toString());

        // Back first asks through close_editor_dialog; Leave closes the editor with
        // RESULT_CANCELED and nothing placed.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        View dialog = fragment().getChildFragmentManager().findFragmentByTag("close_editor_dialog").requireView();
        button(dialog, "Leave").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(server.bookings().isEmpty());
    }

    /**
     * Pops the next started-for-result intent, checks that it targets AddressActivity, and returns
     * a place built from the arguments as its data; idling the main looper lets the stop list
     * rebind before the caller reads it.
     */
    private void pickAddress(String text, double latitude, double longitude) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) place(text, latitude, longitude, false)));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Idles first so pending adapter changes reach the rows, then reads each row's address text in
     * adapter order.
     */
    private List<String> stopTexts() {
        shadowOf(getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < stops().getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(R.id.stop_address)).getText().toString());
        }
        return texts;
    }

    /**
     * Works only for rows currently laid out in the RecyclerView.
     */
    private View row(int position) {
        return stops().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Depth-first search from root for the first TextView whose text equals text exactly, checking
     * the root before its children. It returns null when nothing matches, which lets a dialog
     * button be found by its label.
     */
    private static View button(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The confirm fragment hosted in the activity's container.
     */
    private BookingConfirmFragment fragment() {
        return (BookingConfirmFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Builds a booking with the given pickup, a 2 Bond Street drop-off and the Saloon service
     * record, and opens the editor for it with a 2 to 5 minute response range. It then waits until
     * the fare text starts with the pound sign, so every test begins after the first quote has
     * arrived.
     */
    private void launch(Place pickup) {
        Booking booking = new Booking();
        booking.setPickupStop(new BookingStop(pickup));
        booking.getStops().add(new BookingStop(place("2 Bond Street", 51.51, -0.14, false)));
        booking.setServiceRecord(new Gson().fromJson("{remoteId:1,name:'Saloon',description:'Up to 4'}", BookingService.class));
        activity = Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.newIntentForBooking(app(), booking, true, new ResponseTimeRange(2, 5))).setup().get();
        TestApp.await(() -> text(R.id.text_fare_amount).startsWith("£"));
    }

    private RecyclerView stops() {
        return (RecyclerView) view(R.id.stops);
    }

    /**
     * Builds the Address from JSON text with unquoted keys and single-quoted values, which Gson's
     * lenient fromJson accepts; airport set to true is what brings up the flight row.
     */
    private static Place place(String text, double latitude, double longitude, boolean airport) {
        return new Place(new Gson().fromJson("{address:'" + text + "',latitude:" + latitude + ",longitude:" + longitude
                + ",airport:" + airport + "}", Address.class));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static BookingApplication app() {
        return (BookingApplication) RuntimeEnvironment.getApplication();
    }
}
