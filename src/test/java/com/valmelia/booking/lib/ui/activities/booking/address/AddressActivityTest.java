package com.valmelia.booking.lib.ui.activities.booking.address;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    private BookingServer server;
    private AddressActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        server = BookingServer.start(8192);
        server.addAddress("1 Baker Street", 51.5, -0.12);
        server.addAddress("221B Baker Street", 51.52, -0.158);
        server.addAddress("2 Bond Street", 51.51, -0.14);
        ContentValues home = new ContentValues();
        home.put("name", "Home");
        home.put("address", "5 Home Road");
        home.put("latitude", 51.4);
        home.put("longitude", -0.2);
        ((BookingApplication) RuntimeEnvironment.getApplication()).getInjector().getInstance(BookingDatabaseHelper.class)
                .getWritableDatabase().insert("special_address", null, home);
        activity = Robolectric.buildActivity(AddressActivity.class,
                AddressActivity.createIntent(RuntimeEnvironment.getApplication(), new Booking(), null, 2, true)).setup().get();
        list = activity.findViewById(R.id.list);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSearchLineFindsAddressesAndOtherwiseTheFavouritesShow() {
        await(() -> list.getCount() == 1);
        assertEquals("Home: 5 Home Road", list.getItemAtPosition(0));

        ((EditText) activity.findViewById(R.id.search)).setText("baker");
        await(() -> list.getCount() == 2);
        assertEquals("1 Baker Street", list.getItemAtPosition(0));
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Place place = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("221B Baker Street", place.getAddressReference().getAddress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFavouriteCanBeAddedAndThePointChosenOnTheMap() {
        activity.findViewById(R.id.add_favorite).performClick();
        assertEquals("com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorActivity",
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        activity.findViewById(R.id.choose_on_map).performClick();
        ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity", map.intent.getComponent().getClassName());
        assertEquals(2, map.intent.getIntExtra("extra_stop_order", 0));
        Address picked = new Address();
        picked.setAddress("Hyde Park");
        shadowOf(activity).receiveResult(map.intent, Activity.RESULT_OK, new Intent().putExtra("data", (Parcelable) new Place(picked)));
        Place place = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals("Hyde Park", place.getAddressReference().getAddress());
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
