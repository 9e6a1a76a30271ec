/*
 * Tests the map picker opened from the address picker. The address under the map centre is looked
 * up and shown, the pin shows the wait for the nearest vehicle, and Select is enabled only once an
 * address is known. The server offers one service with a vehicle near the address. After the
 * camera moves there, the pin shows a number of minutes, and Select returns that address, which
 * the address picker passes on as its result.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import static com.valmelia.booking.lib.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class AddressMapTest {

    /**
     * Started in the field initialiser on a fixed port, so each test has a fresh server.
     */
    private final BookingServer server = BookingServer.start(8180);

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCentresAddressAndEtaFollowTheMapAndSelectReturnsThePickup() throws InterruptedException {
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addVehicle(1, 51.505, -0.12);
        server.addAddress("1 Baker Street", 51.5, -0.12);
        // Stop order 1 is passed to the picker and from there to the map screen.
        AddressActivity pick = launch(AddressActivity.class, AddressActivity.createIntent(app(), new Booking(), null, 1, true));
        click(pick, R.id.choose_on_map);
        ShadowActivity.IntentForResult started = shadowOf(pick).getNextStartedActivityForResult();
        AddressMapActivity activity = launch(AddressMapActivity.class, started.intent);
        // Before the map is moved the centre has no address, so the not-available sign shows and
        // Select stays disabled.
        await(() -> view(activity, R.id.iv_not_available_sign).getVisibility() == View.VISIBLE);
        assertFalse(view(activity, R.id.button_select).isEnabled());

        Thread.sleep(400);
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map_fragment");
        // The camera is moved inside getMapAsync, since the map object is only handed out through
        // that callback.
        mapFragment.getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.12), 17)));
        Thread.sleep(100); // a touch after the move, before the map has settled, leaves the settled centre looked up
        mapFragment.requireView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        await(() -> "1 Baker Street".equals(text(activity, R.id.text_search)));
        await(() -> view(activity, R.id.button_select).isEnabled());
        // The pin splits the wait into a number on top and its unit below.
        assertEquals("2", text(activity, R.id.pin_top_text));
        assertEquals("min", text(activity, R.id.pin_bottom_text));
        click(activity, R.id.button_select);
        // The map's result is fed back to the address picker, which returns it as its own result.
        shadowOf(pick).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("1 Baker Street", ((Place) shadowOf(pick).getResultIntent().getParcelableExtra("data")).getAddressReference().getAddress());
    }
}
