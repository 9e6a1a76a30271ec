package com.valmelia.booking.lib.ui.activities.booking.map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.gtc.GtcWelcomeActivity;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class PickupScreenTest {

    private BookingServer server;
    private PickupScreenActivity activity;
    private GoogleMap map;

    @Before
    public void setUp() {
        server = BookingServer.start(8185);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+441234");
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addService(2, "Executive", "Leather seats", "EXECUTIVE", 51.5, -0.12, 10);
        server.addVehicle(1, 51.505, -0.12);
        server.addAddress("1 Baker Street", 51.5, -0.12);
        app().getInjector().getInstance(LoginManager.class)
                .login(LoginManager.createUserDetails(Profile.PRIVATE, null, "ann@example.com", "secret1", "gtc"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSignedInUserGoesFromTheWelcomeToTheMap() {
        GtcWelcomeActivity welcome = Robolectric.buildActivity(GtcWelcomeActivity.class).setup().get();
        await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PickupScreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        launch();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, -0.12), 14));
        await(() -> "1 Baker Street".equals(text(R.id.text_search)));
        assertEquals("2", text(R.id.pin_top_text));
    }

    private void launch() {
        activity = Robolectric.buildActivity(PickupScreenActivity.class, PickupScreenActivity.intent(app())).setup().get();
        SupportMapFragment mapFragment = (SupportMapFragment) activity.fragment.getChildFragmentManager()
                .findFragmentByTag(SupportMapFragment.class.getName());
        mapFragment.getMapAsync(googleMap -> map = googleMap);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static BookingApplication app() {
        return (BookingApplication) RuntimeEnvironment.getApplication();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
