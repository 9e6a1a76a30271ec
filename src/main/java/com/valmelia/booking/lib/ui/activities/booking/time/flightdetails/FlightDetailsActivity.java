/*
 * Lets the user look up a flight and pick one of its landings: Find queries the web service with
 * the typed number, the last arrival trip in the answer fills the list with its dates, and tapping
 * a row returns that date with the arrival's details as the activity result. The rows and the
 * dates field stay in step, so a row's position indexes its date.
 */
package com.valmelia.booking.lib.ui.activities.booking.time.flightdetails;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.AirportTrip;
import com.valmelia.booking.lib.network.http.response.AirportTripType;
import com.valmelia.booking.lib.utils.format.FormatterFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.booking.lib.core.ui.base.BaseActivity;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The screen that finds the flight an airport pickup waits for, opened with the stop and the
 * arrival known so far: the flight number is looked up and one of its landings chosen; it answers
 * the landing ("date"), "flight_number", "flightStatus", the meeting place ("address"),
 * "departureAirport" and "flightDelay".
 */
public class FlightDetailsActivity extends BaseActivity {

    @Inject
    WsClient wsClient;

    /**
     * Parallel to the adapter rows: both are cleared and refilled in the same order on each
     * answer.
     */
    private final List<AirportTrip.FlightDate> dates = new ArrayList<>();
    /**
     * The arrival trip of the last lookup, read by returnFlight for the meeting place and
     * counterpart airport.
     */
    private AirportTrip arrival;

    public static Intent newIntent(Context context, BookingStop stop, Date arrival) {
        return new Intent(context, FlightDetailsActivity.class).putExtra("booking_stop", (Parcelable) stop).putExtra("date", arrival);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_flight_details);
        configureToolbar();
        toolbar.setTitle(R.string.flight_details_title);
        EditText number = findViewById(R.id.flight_number);
        BookingStop stop = getIntent().getParcelableExtra("booking_stop");
        // Prefills the field with the stop's flight number; no stop leaves it empty.
        number.setText(stop == null ? null : stop.getFlightNumber());
        ListView list = findViewById(R.id.list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // The number is read again when the row is tapped, so an edit made after Find goes back
        // with the earlier lookup's dates.
        list.setOnItemClickListener((parent, view, position, id) -> returnFlight(number.getText().toString().trim(), dates.get(position)));
        // A failed lookup only shows the resolved error message, leaving the previous list and
        // arrival as they were.
        findViewById(R.id.find).setOnClickListener(v -> wsClient.flightDetails(number.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    arrival = null;
                    // Keeps the last trip of type ARRIVAL; departures are ignored, and with no
                    // arrival it stays null.
                    for (AirportTrip trip : response.getTrips()) {
                        arrival = trip.getType() == AirportTripType.ARRIVAL ? trip : arrival;
                    }
                    dates.clear();
                    adapter.clear();
                    ((TextView) findViewById(R.id.information)).setText(arrival == null ? getString(R.string.flight_not_found) : null);
                    if (arrival != null) {
                        dates.addAll(arrival.getDates());
                    }
                    for (AirportTrip.FlightDate date : dates) {
                        // Each row shows the landing time formatted together with its delay.
                        adapter.add(FormatterFactory.getInstance().getFormatter().formatFlightDate(
                                FlightDateUtils.toCalendar(date.getDate()).getTime(), false, date.getDelay(), true));
                    }
                }, e -> ((TextView) findViewById(R.id.information)).setText(new BookingErrorResolver().getErrorMessage(new BookingException(e)))));
    }

    private void returnFlight(String number, AirportTrip.FlightDate date) {
        // The date goes back as a Date; the meeting place is cast to Parcelable to pick that
        // putExtra overload.
        setResult(RESULT_OK, new Intent().putExtra("date", FlightDateUtils.toCalendar(date.getDate()).getTime())
                .putExtra("flight_number", number)
                .putExtra("flightStatus", date.getStatus())
                .putExtra("address", (Parcelable) arrival.getMeetingPlace())
                .putExtra("departureAirport", arrival.getCounterpartAirport())
                .putExtra("flightDelay", date.getDelay()));
        finish();
    }
}
