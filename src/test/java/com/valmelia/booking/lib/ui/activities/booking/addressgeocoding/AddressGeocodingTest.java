/*
 * Tests the screen that names a point on a map. The address under the map is looked up from the
 * booking server, shown in an editable field and returned with the point as a USER place. A point
 * the lookup cannot name shows an information message and an empty field, yet a typed address is
 * still returned with the map's coordinates. The tests also cover the remote config switch to the
 * device geocoder and lookups recovering after the server could not be reached. open and moveMap
 * are the only ways the tests set the point.
 */
package com.valmelia.booking.lib.ui.activities.booking.addressgeocoding;

import static com.valmelia.booking.lib.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class AddressGeocodingTest {

    private final BookingServer server = BookingServer.start(8180);
    private AddressGeocodingActivity activity;

    @Before
    public void setUp() {
        server.addAddress("1 Baker Street", 51.5, -0.12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePointsAddressCanBeEditedAndIsReturnedWithThePoint() {
        open(51.5, -0.12);
        await(() -> "1 Baker Street".equals(text(activity, R.id.address)));
        ((EditText) view(activity, R.id.address)).setText("1 Baker Street, flat 2");
        click(activity, R.id.select);
        Place place = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("1 Baker Street, flat 2", place.getAddressReference().getAddress());
        // A place returned from this screen has source USER, even when its text was typed by hand.
        assertEquals("USER", place.getSource());
        // The coordinates are those of the opened point and are not changed by editing the text.
        assertEquals(51.5, place.getLatitude(), 1e-9);
    }

    @Test
    public void theDeviceGeocoderIsAskedWhenTheRemoteConfigSaysAndNoAddressFoundShowsWhereItKnowsNone() {
        // commit makes the flag visible before the screen opens.
        remoteConfig()
                .putBoolean("property_google_geocoding_enabled", true).commit();
        open(51.5, -0.12);
        // With the device geocoder in use, the server's address at this point is not found, so the
        // no-address message shows.
        awaitNoAddressFound();

        // Clearing the config goes back to the server lookup, and the server has no address at
        // this second point.
        remoteConfig().clear().commit();
        open(52.0, 0.1);
        awaitNoAddressFound();
    }

    @Test
    public void theAddressIsThatOfWhereTheMapRestsAndOneNotFoundThereIsNotKept() {
        server.addAddress("2 Bond Street", 51.51, -0.14);
        open(51.5, -0.12);
        await(() -> "1 Baker Street".equals(text(activity, R.id.address)));
        // Two moves in a row: only the point where the map comes to rest must be named.
        moveMap(52.0, 0.1);
        moveMap(51.51, -0.14);
        await(() -> "2 Bond Street".equals(text(activity, R.id.address)));

        // Moving to a point with no address empties the field instead of keeping the earlier
        // address.
        moveMap(52.0, 0.1);
        awaitNoAddressFound();
        ((EditText) view(activity, R.id.address)).setText("2 Bond Street");
        click(activity, R.id.select);
        Place place = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        // After a failed lookup, a typed address is still returned as a USER place at the map's
        // point, not at that address's own point.
        assertEquals("USER", place.getSource());
        assertEquals(52.0, place.getLatitude(), 1e-9);
    }

    @Test
    public void aLookupThatCannotReachTheServiceLeavesLaterPointsLookedUp() throws InterruptedException {
        // Stopping the server first makes the first lookup fail, which shows the information view.
        server.stop();
        open(52.0, 0.1);
        await(() -> view(activity, R.id.information_container).getVisibility() == View.VISIBLE);
        BookingServer again = BookingServer.start(8180);
        again.addAddress("1 Baker Street", 51.5, -0.12);
        Thread.sleep(350);
        moveMap(51.5, -0.12);
        await(() -> "1 Baker Street".equals(text(activity, R.id.address)));
        // This second server is stopped here, because tearDown stops only the first one.
        again.stop();
    }

    private void awaitNoAddressFound() {
        await(() -> view(activity, R.id.information_container).getVisibility() == View.VISIBLE);
        assertEquals("No address found here: please type it.", text(activity, R.id.information));
        assertEquals("", text(activity, R.id.address));
    }

    /**
     * The camera move runs inside the getMapAsync callback; the screen looks up the point where
     * the map comes to rest.
     */
    private void moveMap(double latitude, double longitude) {
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map_fragment"))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17)));
    }

    private void open(double latitude, double longitude) {
        // Each call replaces the activity field, so later checks read the most recently opened
        // screen.
        activity = launch(AddressGeocodingActivity.class, AddressGeocodingActivity.createIntent(app(), "Home", new LatLng(latitude, longitude)));
    }
}
