package com.valmelia.booking.lib.ui.activities.booking.addressgeocoding;

import static com.valmelia.booking.lib.ui.activities.Await.await;
import static com.valmelia.booking.lib.ui.activities.Await.click;
import static com.valmelia.booking.lib.ui.activities.Await.launch;
import static com.valmelia.booking.lib.ui.activities.Await.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Place;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class AddressGeocodingTest {

    private BookingServer server;
    private AddressGeocodingActivity activity;

    @Before
    public void setUp() {
        server = BookingServer.start(8188);
        server.addAddress("1 Baker Street", 51.5, -0.12);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePointsAddressCanBeEditedAndIsReturnedWithThePoint() {
        open(51.5, -0.12);
        await(() -> "1 Baker Street".equals(text(screen(), R.id.address)));
        ((EditText) activity.findViewById(R.id.address)).setText("1 Baker Street, flat 2");
        click(screen(), R.id.select);
        Place place = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("1 Baker Street, flat 2", place.getAddressReference().getAddress());
        assertEquals("USER", place.getSource());
        assertEquals(51.5, place.getLatitude(), 1e-9);
    }

    @Test
    public void theDeviceGeocoderIsAskedWhenTheRemoteConfigSaysAndNoAddressFoundShowsWhereItKnowsNone() {
        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit()
                .putBoolean("property_google_geocoding_enabled", true).commit();
        open(51.5, -0.12);
        awaitNoAddressFound();

        RuntimeEnvironment.getApplication().getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().clear().commit();
        open(52.0, 0.1);
        awaitNoAddressFound();
    }

    private void awaitNoAddressFound() {
        await(() -> activity.findViewById(R.id.information_container).getVisibility() == View.VISIBLE);
        assertEquals("No address found here: please type it.", text(screen(), R.id.information));
        assertEquals("", text(screen(), R.id.address));
    }

    private void open(double latitude, double longitude) {
        activity = launch(AddressGeocodingActivity.class, AddressGeocodingActivity.createIntent(RuntimeEnvironment.getApplication(), "Home", new LatLng(latitude, longitude)));
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }
}
