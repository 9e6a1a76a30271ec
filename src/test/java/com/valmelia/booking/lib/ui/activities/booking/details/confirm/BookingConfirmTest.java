package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;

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
public class BookingConfirmTest {

    private BookingServer server;
    private BookingDetailsActivity activity;

    @Before
    public void setUp() {
        server = BookingServer.start(8189);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+441234");
        server.addService(1, "Saloon", "Up to 4", "SALOON", 51.5, -0.12, 10);
        server.addService(2, "Executive", "Leather seats", "EXECUTIVE", 51.5, -0.12, 10);
        server.addVehicle(1, 51.505, -0.12);
        server.addVehicle(2, 51.49, -0.12);
        server.setFare(2, 10, 4);
        app().getInjector().getInstance(LoginManager.class)
                .login(LoginManager.createUserDetails(Profile.PRIVATE, null, "ann@example.com", "secret1", "gtc"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theBookingIsReviewedAndPlacedAndItsDetailsOpen() {
        launch(place("1 Baker Street", 51.5, -0.12, false));
        assertEquals(2, stops().getAdapter().getItemCount());
        assertEquals("Saloon", text(R.id.booking_service_name));
        assertEquals("As soon as possible (2-5 min)", text(R.id.pickup_time));
        assertEquals("Cash", text(R.id.method_of_payment));
        assertEquals("New booking", ((TextView) view(R.id.toolbar).findViewById(R.id.toolbar_title)).getText().toString());

        view(R.id.action_confirm).performClick();
        await(() -> activity.isFinishing());
        JsonObject placed = server.bookings().get(0);
        assertEquals("ann@example.com", placed.get("owner").getAsString());
        assertEquals("2 Bond Street", placed.getAsJsonArray("stops").get(1).getAsJsonObject().get("address").getAsString());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1001, details.getLongExtra("booking_id", 0));
    }

    private void launch(Place pickup) {
        Booking booking = new Booking();
        booking.setPickupStop(new BookingStop(pickup));
        booking.getStops().add(new BookingStop(place("2 Bond Street", 51.51, -0.14, false)));
        booking.setServiceRecord(new Gson().fromJson("{remoteId:1,name:'Saloon',description:'Up to 4'}", BookingService.class));
        activity = Robolectric.buildActivity(BookingDetailsActivity.class,
                BookingDetailsActivity.newIntentForBooking(app(), booking, true, new ResponseTimeRange(2, 5))).setup().get();
        await(() -> text(R.id.text_fare_amount).startsWith("£"));
    }

    private RecyclerView stops() {
        return (RecyclerView) view(R.id.stops);
    }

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

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
