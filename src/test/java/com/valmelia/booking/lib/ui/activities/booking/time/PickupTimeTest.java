/*
 * Drives the pickup time screen end to end under Robolectric against a local booking server,
 * checking the result intent it returns for a chosen time, a pickup-now choice, busy and full
 * slots, and a pickup linked to a flight's landing. Each test opens the activity through open,
 * which replaces the shared activity field, then clicks views and reads the finished result
 * through result. The flight test also launches the flight and extra-time child screens and hands
 * their results back by hand. The server is started per instance and stopped after each test.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import static com.valmelia.booking.lib.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.ui.activities.booking.time.extratime.ExtraTimePickerActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDetailsActivity;
import com.valmelia.booking.lib.utils.format.FormatterFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class PickupTimeTest {

    /**
     * Created as a field, so JUnit starts a fresh server for every test instance; tearDown must
     * stop it so the port is free for the next test.
     */
    private final BookingServer server = BookingServer.start(8180);
    private PickupTimeActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTimeStartsAtTheFirstBookableOneAndPickupNowGivesNone() {
        // Taken before opening so the allowed window is measured from a moment no later than the
        // activity's own clock.
        long now = System.currentTimeMillis();
        open(PickupTimeArguments.builder().forPickup(true).setStop(stop(false)));
        click(activity, R.id.select);
        Date date = ((BookingDate) result().getParcelableExtra("date")).getDate();
        // The first offered time must fall 34 to 41 minutes after now and on a 5-minute boundary.
        // For example, at 10:02 the window is 10:36 to 10:43, and the only 5-minute mark in it is
        // 10:40.
        assertTrue(date.getTime() >= now + 34 * 60_000 && date.getTime() < now + 41 * 60_000);
        assertEquals(0, date.getTime() % (5 * 60_000));
        // The default passed here is true, so the assertion only passes if the activity wrote
        // false for linked.
        assertFalse(result().getBooleanExtra("linked", true));

        open(PickupTimeArguments.builder().forPickup(true).setStop(stop(false)));
        click(activity, R.id.pickup_now);
        assertTrue(((BookingDate) result().getParcelableExtra("date")).isAsap());
    }

    @Test
    public void aBusyTimeCanStillBeTakenButAFullOneCannot() {
        // Two days ahead at 10:00 London time. Milliseconds are not cleared, so the exact instant
        // keeps the current millisecond part.
        Calendar tenOClock = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        tenOClock.add(Calendar.DAY_OF_YEAR, 2);
        tenOClock.set(Calendar.HOUR_OF_DAY, 10);
        tenOClock.set(Calendar.MINUTE, 0);
        tenOClock.set(Calendar.SECOND, 0);
        // With this capacity, one prebooking at ten makes the slot busy and a second makes it
        // full, as the two warnings below show.
        server.setCapacity(1, 2);
        server.addPrebooking(FormatterFactory.getInstance().getFormatter().formatRequestDate(tenOClock.getTime()));
        // The builder is reused for both opens. Confirm mode with a preset date makes select check
        // the slot instead of finishing at once.
        PickupTimeArguments.Builder confirm = PickupTimeArguments.builder().setDate(new BookingDate(tenOClock.getTime()))
                .setStop(stop(false)).setConfirmMode(true).time(tenOClock.getTimeInMillis());

        open(confirm);
        // A busy slot warns but offers a single button, and clicking it accepts the time.
        ViewGroup buttons = selectAndAwaitWarning("This time is busy: your car may come a little late.");
        assertEquals(1, buttons.getChildCount());
        buttons.getChildAt(0).performClick();
        // Compared in whole minutes, so the leftover milliseconds in tenOClock and any seconds the
        // activity drops do not matter.
        assertEquals(tenOClock.getTimeInMillis() / 60_000, ((BookingDate) result().getParcelableExtra("date")).getDate().getTime() / 60_000);

        server.addPrebooking(FormatterFactory.getInstance().getFormatter().formatRequestDate(tenOClock.getTime()));
        open(confirm);
        // A full slot shows no buttons, and the activity stays open so another time can be picked.
        assertEquals(0, selectAndAwaitWarning("No more bookings can be taken for this time. Please choose another.").getChildCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAirportPickupFollowsTheLandingOfTheChosenFlight() {
        // An arrival scheduled for 14:05 and 20 minutes late, as the "(+20 min)" and "Delayed by
        // 20 min" texts below confirm.
        server.addFlightTrip("BA178", "ARRIVAL", "JFK", "Heathrow T5 arrivals", 51.47, -0.49, 20, "2030-06-20T14:05:00");
        open(airportPickup().allowLink(true));
        // Pickup now is hidden once linking to the landing is allowed, but is shown without it
        // (see the next test).
        assertEquals(View.GONE, view(activity, R.id.pickup_now).getVisibility());
        click(activity, R.id.flight_information_container);

        ShadowActivity.IntentForResult flight = shadowOf(activity).getNextStartedActivityForResult();
        FlightDetailsActivity details = launch(FlightDetailsActivity.class, flight.intent);
        ((EditText) details.findViewById(R.id.flight_number)).setText("ba178");
        click(details, R.id.find);
        ListView landings = details.findViewById(R.id.list);
        await(() -> landings.getCount() == 1);
        assertEquals("20 Jun 14:05 (+20 min)", landings.getItemAtPosition(0));
        landings.performItemClick(null, 0, 0);
        // Robolectric does not carry a child's result back by itself, so the details screen's
        // result intent is delivered here.
        shadowOf(activity).receiveResult(flight.intent, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        assertEquals("ba178, 20 Jun 14:05 (+20 min)", text(activity, R.id.text_flight_number_and_date));
        assertEquals("Delayed by 20 min", text(activity, R.id.flight_status));
        assertEquals("From JFK", text(activity, R.id.departure_airport));
        assertEquals("Heathrow T5 arrivals", text(activity, R.id.address));

        click(activity, R.id.edit_extra_time_after_landing);
        ShadowActivity.IntentForResult extra = shadowOf(activity).getNextStartedActivityForResult();
        ExtraTimePickerActivity picker = launch(ExtraTimePickerActivity.class, extra.intent);
        // The extra time starts at 15 minutes.
        assertEquals(15, ((NumberPicker) picker.findViewById(R.id.minutes)).getValue());
        ((NumberPicker) picker.findViewById(R.id.minutes)).setValue(30);
        click(picker, R.id.select);
        shadowOf(activity).receiveResult(extra.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Landing 14:05 plus the 20-minute delay plus 30 minutes of extra time gives 14:55.
        assertEquals("14:55", text(activity, R.id.text_current_pickup_time));

        click(activity, R.id.select);
        assertTrue(result().getBooleanExtra("linked", false));
        assertEquals(30, result().getIntExtra("hold_off", 0));
        assertEquals("ba178", result().getStringExtra("flight_number"));
    }

    @Test
    public void theLinkIsOfferedOnlyWhereTheSettingsAndArgumentsAllowIt() {
        open(airportPickup());
        assertEquals(View.GONE, view(activity, R.id.layout_link_to_landing_time).getVisibility());
        assertEquals(View.VISIBLE, view(activity, R.id.pickup_now).getVisibility());

        // Turning off the flight check hides the link even when the arguments allow it.
        remoteConfig().putBoolean("property_flight_check_enabled", false).commit();
        open(airportPickup().allowLink(true));
        assertEquals(View.GONE, view(activity, R.id.layout_link_to_landing_time).getVisibility());

        // With the check on but unavailable, an explanatory message is shown and the link switch
        // is left off.
        remoteConfig().putBoolean("property_flight_check_enabled", true).putBoolean("property_flight_check_available", false).commit();
        open(airportPickup().allowLink(true));
        assertEquals("Flight check is unavailable: please choose the pickup time.", text(activity, R.id.information));
        assertFalse(view(activity, R.id.switch_link_to_landing).isActivated());
    }

    private ViewGroup selectAndAwaitWarning(String warning) {
        click(activity, R.id.select);
        // The warning dialog is added asynchronously after select, so its fragment is awaited
        // before its view is read.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment").requireView();
        assertEquals(warning, text(dialog, R.id.message));
        return dialog.findViewById(R.id.button_container);
    }

    private void open(PickupTimeArguments.Builder arguments) {
        activity = launch(PickupTimeActivity.class, PickupTimeActivity.createIntent(app(), arguments.build()));
    }

    private Intent result() {
        // Fails on an activity that has not finished, so a missing result shows up as a clear
        // assertion instead of a null intent.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultIntent();
    }

    private static PickupTimeArguments.Builder airportPickup() {
        return PickupTimeArguments.builder().forPickup(true).setStop(stop(true)).airport(true);
    }

    private static BookingStop stop(boolean airport) {
        // Gson accepts this loose JSON with unquoted keys and single quotes. The airport flag
        // decides whether the stop counts as an airport pickup.
        return new BookingStop(new Place(new Gson().fromJson("{address: 'Heathrow T5', latitude: 51.47, longitude: -0.49, airport: " + airport + "}", Address.class)));
    }
}
