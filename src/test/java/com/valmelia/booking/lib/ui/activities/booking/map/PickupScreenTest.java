/*
 * Robolectric tests drive the main pickup screen, with its map, pin, service cards, booking
 * buttons and drawer, against a stub booking server. setUp registers two services, three vehicles
 * for the first service, one named address and a granted fine-location permission; a test that
 * needs otherwise denies the permission or stops the server itself. Most tests begin with
 * arriveAtBakerStreet, which launches, moves the camera onto the registered address and waits
 * until that address shows and booking now is enabled, so later steps start from a served,
 * resolved point. launch captures the map through getMapAsync, and moveMap moves its camera
 * directly, which is how the tests move the pickup point.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import static android.os.Looper.getMainLooper;
import static com.valmelia.booking.lib.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.gtc.GtcWelcomeActivity;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.TestApp;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.MoneyBack;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.activities.profile.editor.ProfileEditorActivity;
import com.valmelia.booking.lib.ui.activities.splash.WelcomeActivity;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.ProfileOptionsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class PickupScreenTest {

    private BookingServer server;
    /**
     * Kept so a test can destroy the activity and check what it releases.
     */
    private ActivityController<PickupScreenActivity> controller;
    private PickupScreenActivity activity;
    /**
     * Set by the getMapAsync callback in launch; camera moves and marker checks go through it.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        // Services, vehicles and the address are registered before sign-in and before any launch,
        // so the first checks already find them.
        server = TestApp.startServer();
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addService(2, "Executive", "Leather seats", "EXECUTIVE", 51.5, -0.12, 10);
        server.addVehicle(1, 51.505, -0.12);
        server.addVehicle(1, 51.49, -0.13);
        // This vehicle is 0.3 degrees of latitude north of the others, and the marker test expects
        // only the two nearer ones on the map.
        server.addVehicle(1, 51.8, -0.12);
        server.addAddress("1 Baker Street", 51.5, -0.12);
        TestApp.signIn(Profile.PRIVATE);
        // Location is granted by default; the no-position test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSignedInUserGoesFromTheWelcomeToTheMainScreen() {
        // For a signed-in user the welcome screen moves on by itself, possibly after setup
        // returns, so the test waits for the started intent.
        GtcWelcomeActivity welcome = Robolectric.buildActivity(GtcWelcomeActivity.class).setup().get();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PickupScreenActivity.class.getName(), next.getComponent().getClassName());
        // The main screen starts a cleared task, so Back does not return to the welcome screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void movingTheMapShowsTheAddressAndAvailabilityThere() throws InterruptedException {
        arriveAtBakerStreet();
        // At a served point the pin's top text is shown and reads "2".
        assertEquals("2", text(R.id.pin_top_text));
        assertEquals(View.VISIBLE, view(R.id.pin_top_text).getVisibility());

        Thread.sleep(300); // past the window of the last point
        // A point far outside the registered services.
        moveMap(48.85, 2.35);
        Thread.sleep(100); // a touch after the move, before the map has settled, leaves the settled centre checked
        // An ACTION_DOWN at (0, 0) is sent straight to the map fragment's view, as a touch would
        // be.
        activity.fragment.getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName()).requireView()
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Unserved area: the warning, the not-available sign and both booking buttons disabled
        // together.
        await(() -> view(R.id.information_container).getVisibility() == View.VISIBLE);
        assertEquals("We don't serve this area yet. Tap to call us and book.", text(R.id.information));
        assertEquals(View.VISIBLE, view(R.id.iv_not_available_sign).getVisibility());
        assertFalse(view(R.id.pickup_now).isEnabled());
        assertFalse(view(R.id.pickup_later).isEnabled());
    }

    @Test
    public void theVehiclesNearThePointAreOnTheMap() {
        arriveAtBakerStreet();
        // Only the two vehicles near the point get markers, in the order they were added.
        await(() -> map.getMarkers().size() == 2);
        assertEquals(new LatLng(51.505, -0.12), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(51.49, -0.13), map.getMarkers().get(1).getPosition());
    }

    @Test
    public void locateMeCentresTheMapOnTheDevice() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.51);
        here.setLongitude(-0.1);
        // The last known fix is set before launch, so the screen can centre on it on start.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        launch();
        assertEquals(new LatLng(51.51, -0.1), map.getCameraPosition().target);

        // The map is moved away first, so returning to the fix proves that locate-me moved the
        // camera.
        moveMap(51.5, -0.12);
        shadowOf(activity).clickMenuItem(R.id.action_navigation);
        assertEquals(new LatLng(51.51, -0.1), map.getCameraPosition().target);

        // The screen listens for location updates while alive and must unregister all listeners on
        // destroy.
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        controller.destroy();
        assertTrue("no updates once the screen is gone", shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutAPositionTheMapShowsTheDefaultPointOrAsksForLocation() {
        // Without the permission the screen asks for it and centres on its default point.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        launch();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(new LatLng(51.5074, -0.1278), map.getCameraPosition().target);

        // With location services off, locate-me shows the error dialog under the tag
        // "dialog_fragment".
        shadowOf(locationManager()).setLocationEnabled(false);
        shadowOf(activity).clickMenuItem(R.id.action_navigation);
        shadowOf(getMainLooper()).idle();
        CommunicationErrorDialog dialog = (CommunicationErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        assertEquals("Turn on location services to find where you are.", ((TextView) dialog.requireView().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void choosingAServiceChecksItAndItsCardsExpandAndCollapse() {
        arriveAtBakerStreet();
        // The collapsed pager holds one card per service; the test waits until both have loaded.
        ViewPager cars = activity.findViewById(R.id.cars_min);
        await(() -> cars.getAdapter().getCount() == 2);
        // Only the first service has vehicles, so choosing Executive disables booking now and
        // leaves booking for later.
        card(cars, "Executive").performClick();
        await(() -> view(R.id.information_container).getVisibility() == View.VISIBLE);
        assertEquals("No Executive can come now. You can book one for later.", text(R.id.information));
        assertFalse(view(R.id.pickup_now).isEnabled());
        assertTrue(view(R.id.pickup_later).isEnabled());
        // The expanded pager follows the choice to index 1, the Executive card.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.cars_expanded)).getCurrentItem());

        // A second tap on the chosen card expands it, and map scrolling is off while it is
        // expanded.
        card(cars, "Executive").performClick();
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        // Back collapses the card and turns map scrolling on again instead of leaving the screen.
        activity.onBackPressed();
        assertTrue(map.getUiSettings().isScrollGesturesEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bookNowPicksTheDropOffThenConfirmsTheBooking() {
        arriveAtBakerStreet();
        // Booking now first asks for the drop-off, started for result.
        view(R.id.pickup_now).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), pick.intent.getComponent().getClassName());

        // Returning a place as the result makes the screen start the details screen, carrying the
        // built booking and the response time.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) place("2 Bond Street", 51.51, -0.14)));
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        Booking booking = details.getParcelableExtra("booking");
        assertEquals("1 Baker Street", booking.getPickupStop().getAddress());
        // The drop-off is the stop at index 1, after the pickup.
        assertEquals("2 Bond Street", booking.getStops().get(1).getAddress());
        assertEquals("Saloon", booking.getServiceRecord().getFilteredServiceName());
        // The response time extra is compared by its string form.
        assertEquals("2-5", details.getSerializableExtra("response_time").toString());
    }

    @Test
    public void bookLaterOpensThePickupTimeForThePickup() {
        arriveAtBakerStreet();
        view(R.id.pickup_later).performClick();
        Intent time = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickupTimeActivity.class.getName(), time.getComponent().getClassName());
        // The pickup time screen gets its arguments as a bundle under "data", rebuilt here to read
        // them back.
        PickupTimeArguments arguments = new PickupTimeArguments(time.getBundleExtra("data"));
        assertEquals("1 Baker Street", arguments.getBookingStop().getAddress());
        assertTrue(arguments.isMapShown());
        assertTrue(arguments.isPickupNowAllowed());
        // At an ordinary address no flight link is offered and no time is preset.
        assertFalse(arguments.isFlightLinkAllowed());
        assertNull(arguments.getSelectedTime());

        // An airport registered at a new point; once the map moves there and the name resolves,
        // the time screen offers the landing-time link.
        server.addAirport("London Heliport", 51.47, -0.1795);
        moveMap(51.47, -0.1795);
        await(() -> "London Heliport".equals(text(R.id.text_search)) && view(R.id.pickup_later).isEnabled());
        view(R.id.pickup_later).performClick();
        // The captured intent is launched to check what the time screen shows.
        PickupTimeActivity screen = TestApp.launch(PickupTimeActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_link_to_landing_time).getVisibility());
    }

    @Test
    public void aSearchedAddressBecomesThePickup() {
        arriveAtBakerStreet();
        // The search field opens the address screen for result, and the returned place becomes the
        // pickup.
        view(R.id.search_view_pickup).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), search.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) place("10 Downing Street", 51.5034, -0.1276)));
        await(() -> view(R.id.pickup_now).isEnabled());
        assertEquals("10 Downing Street", text(R.id.text_search));
        // Choosing the place also moves the camera onto it.
        assertEquals(new LatLng(51.5034, -0.1276), map.getCameraPosition().target);
        view(R.id.pickup_now).performClick();
        // The booking started from the chosen place is read back to check its pickup.
        Booking booking = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("com.magenta.booking.android.extra.booking");
        assertEquals("10 Downing Street", booking.getPickupStop().getAddress());
    }

    @Test
    public void theWarningDialsTheOperationsTeam() {
        // Launching and moving straight to an unserved point shows the warning without a resolved
        // address first.
        launch();
        moveMap(48.85, 2.35);
        await(() -> view(R.id.information_container).getVisibility() == View.VISIBLE);
        // Tapping the warning dials the operator number, carried as the scheme-specific part of
        // the URI.
        view(R.id.information_container).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+442071234567", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void theDrawerOffersTheProfileOptions() {
        launch();
        profileOption(R.id.button_edit_profile).performClick();
        assertEquals(ProfileEditorActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Logging out opens the welcome screen in a cleared task and removes the stored
        // credentials.
        profileOption(R.id.button_logout).performClick();
        Intent welcome = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(TestApp.get(LoginManager.class).hasCorrectAuthInfo());
    }

    @Test
    public void onlyAPrivateAccountCanBeDeleted() {
        launch();
        // A private account shows the delete option, and deleting removes the account from the
        // server and signs out.
        assertEquals(View.VISIBLE, profileOption(R.id.delete_account_container).getVisibility());
        optionsDialog().requireView().findViewById(R.id.button_delete_account).performClick();
        // Deletion is asynchronous; the next started activity shows it has finished.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(server.hasAccount(null, "ann@example.com"));
        assertFalse(TestApp.get(LoginManager.class).hasCorrectAuthInfo());

        // After signing in as a business profile the option is hidden.
        TestApp.signIn(Profile.BUSINESS);
        launch();
        assertEquals(View.GONE, profileOption(R.id.delete_account_container).getVisibility());
    }

    @Test
    public void theMainScreenRetriesTheStoredPreAuthorisationVoids() {
        // A stored money-back record is written before launch, and the main screen must clear the
        // table by retrying it.
        TestApp.get(BookingDatabaseHelper.class).getMoneyBackDao().createMoneyBack(new MoneyBack("R9", "5.00", "1234", 3L, 3, "cancelled")).toBlocking().single();
        launch();
        await(() -> TestApp.get(BookingDatabaseHelper.class).getMoneyBackDao().getAllMoneyBack().toBlocking().single().isEmpty());
    }

    @Test
    public void aFailedCheckTellsWhyAndShowsTheServiceAsUnavailable() {
        launch();
        // The server stops after launch, so the availability check after the move fails.
        server.stop();
        moveMap(51.5, -0.12);
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        CommunicationErrorDialog dialog = (CommunicationErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        assertEquals("No connection to the service. Try again.", ((TextView) dialog.requireView().findViewById(R.id.message)).getText().toString());
        // A failed check also marks the point unavailable and disables booking now.
        assertEquals(View.VISIBLE, view(R.id.iv_not_available_sign).getVisibility());
        assertFalse(view(R.id.pickup_now).isEnabled());
    }

    private void launch() {
        // setup() runs the activity through create, start and resume; the controller is kept for
        // the destroy check.
        controller = Robolectric.buildActivity(PickupScreenActivity.class, PickupScreenActivity.intent(RuntimeEnvironment.getApplication())).setup();
        activity = controller.get();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.fragment.getChildFragmentManager()
                .findFragmentByTag(SupportMapFragment.class.getName());
        // The map field is set only when the callback runs.
        mapFragment.getMapAsync(googleMap -> map = googleMap);
    }

    private void arriveAtBakerStreet() {
        launch();
        moveMap(51.5, -0.12);
        // Waits for both the address and the enabled button, so the address lookup and the
        // availability check have both finished.
        await(() -> "1 Baker Street".equals(text(R.id.text_search)) && view(R.id.pickup_now).isEnabled());
    }

    private void moveMap(double latitude, double longitude) {
        // Every move uses zoom 14.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 14));
    }

    private View profileOption(int id) {
        // The drawer must be open before its profile row is clicked; idling the looper lets the
        // options dialog show before its view is read.
        activity.openDrawer();
        view(R.id.drawer_profile).performClick();
        shadowOf(getMainLooper()).idle();
        return optionsDialog().requireView().findViewById(id);
    }

    private ProfileOptionsDialog optionsDialog() {
        return (ProfileOptionsDialog) activity.getSupportFragmentManager().findFragmentByTag(ProfileOptionsDialog.TAG);
    }

    private static View card(ViewPager pager, String name) {
        // Searches only the pages the pager currently holds as child views; a missing name fails
        // the test with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (name.equals(((TextView) card.findViewById(R.id.name)).getText().toString())) {
                return card;
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Builds the result the address screen returns: an Address with text and coordinates, wrapped
     * in a Place.
     */
    private static Place place(String text, double latitude, double longitude) {
        Address address = new Address();
        address.setAddress(text);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return new Place(address);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Assumes the view is a TextView.
     */
    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }
}
