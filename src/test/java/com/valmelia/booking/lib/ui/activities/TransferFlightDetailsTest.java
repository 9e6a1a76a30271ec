/*
 * Checks the flight details screen, which looks up a flight number on the BookingServer and
 * returns the chosen transfer to its caller. setUp registers two trips for BA178, an arrival with
 * two scheduled times and a departure with one, and a single departure for EZY12. That reaches the
 * screen's three paths: a choice dialog when a flight has several trips, a direct display when it
 * has one, and an error for a number the server lacks. The server starts in a field initialiser,
 * once per test instance.
 */
package com.valmelia.booking.lib.ui.activities;

import static com.valmelia.booking.lib.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.network.http.response.AirportTripType;
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import stubs.bookingserver.BookingServer;

@RunWith(RobolectricTestRunner.class)
public class TransferFlightDetailsTest {

    private final BookingServer server = BookingServer.start(8180);
    private TransferFlightDetailsActivity activity;

    @Before
    public void setUp() {
        // The trailing strings are the trip's scheduled times, and each one becomes a row of the
        // date list. This arrival has two of them.
        server.addFlightTrip("BA178", "ARRIVAL", "JFK", "Heathrow T5 arrivals", 51.47, -0.49, 0, "2030-06-20T14:05:00", "2030-06-21T14:05:00");
        server.addFlightTrip("BA178", "DEPARTURE", "JFK", "Heathrow T5 departures", 51.47, -0.49, 0, "2030-06-22T09:30:00");
        server.addFlightTrip("EZY12", "DEPARTURE", "NCE", "Gatwick North", 51.16, -0.18, 0, "2030-07-01T06:10:00");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFlightWithTwoTripsOffersBothAndTheChosenDateGoesBack() {
        open("BA178", null);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Which transfer for BA178?", shadowOf(options).getTitle().toString());
        // Item 0 is the arrival trip, which is why the label then reads as a meeting point.
        shadowOf(options).clickOnItem(0);
        assertEquals("We meet you at", text(activity, R.id.transfer_label));
        assertEquals("Heathrow T5 arrivals", text(activity, R.id.address));
        ListView dates = view(activity, R.id.list);
        assertEquals("Fri 21 Jun 2030 14:05", dates.getItemAtPosition(1));

        // Checks row 1, the later arrival time. The select click then returns that time and not
        // the first one.
        dates.performItemClick(null, 1, 1);
        click(activity, R.id.select);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The expected date comes from FlightDateUtils parsing the same string, so the comparison
        // follows whatever zone that parse uses.
        assertEquals(FlightDateUtils.toCalendar("2030-06-21T14:05:00").getTime(), result.getSerializableExtra("date"));
        assertEquals("BA178", result.getStringExtra("flight_number"));
        assertEquals("Heathrow T5 arrivals", ((Address) result.getParcelableExtra("address")).getAddress());
        assertEquals("JFK", result.getStringExtra("counterpartAirport"));
        assertEquals(AirportTripType.ARRIVAL, result.getSerializableExtra("airportTripType"));
    }

    @Test
    public void aFlightWithOneTripIsShownAtOnceAndAnUnknownOneIsAnError() {
        // The date passed in matches the trip's only time, and the list is expected to have that
        // row checked.
        open("EZY12", FlightDateUtils.toCalendar("2030-07-01T06:10:00").getTime());
        await(() -> view(activity, R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Select the date of your flight", text(activity, R.id.date_label));
        assertEquals(0, ((ListView) view(activity, R.id.list)).getCheckedItemPosition());

        open("XX999", null);
        // The error text is filled only after the server answers, so a non-empty text signals that
        // the lookup has failed.
        await(() -> !text(activity, R.id.information).isEmpty());
        assertEquals("Something went wrong. Try again.", text(activity, R.id.information));
        assertEquals(View.GONE, view(activity, R.id.content).getVisibility());
    }

    private void open(String flightNumber, Date date) {
        activity = launch(TransferFlightDetailsActivity.class, TransferFlightDetailsActivity.createIntent(app(), flightNumber, date));
    }
}
