/*
 * Screen for picking the date of an airport transfer for a given flight. On first creation the
 * presenter gets the WsClient, loads the flight, asks through showTransferOptions whether to use
 * the arrival or departure trip, and fills the labels and the date list. This activity only
 * renders and forwards taps. Once a date is confirmed, the presenter calls openTransferDetails,
 * which returns the chosen trip to the caller as extras and closes.
 */
package com.valmelia.booking.lib.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.AirportTripType;

import java.util.Date;
import java.util.List;

import app.booking.lib.core.ui.base.BaseActivity;

/**
 * An airport transfer for a flight: the flight's trip (chosen between arrival and departure when
 * it has both), its meeting place and dates; the chosen one is answered as "date",
 * "flight_number", "address", "counterpartAirport" and "airportTripType".
 */
public class TransferFlightDetailsActivity extends BaseActivity implements AirportTripView {

    /**
     * Moxy creates and keeps this presenter across recreation, so its state outlives a rotation.
     */
    @InjectPresenter
    AirportTripPresenter presenter;

    @Inject
    WsClient wsClient;

    private ArrayAdapter<String> dateAdapter;
    private ListView dateList;

    /**
     * date may be null. onCreate passes on whatever the extra holds, whereas a null flight number
     * becomes "".
     */
    public static Intent createIntent(Context context, String flightNumber, Date date) {
        return new Intent(context, TransferFlightDetailsActivity.class).putExtra("flight_number", flightNumber).putExtra("date", date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_transfer_flight_details);
        configureToolbar();
        dateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice);
        dateList = findViewById(R.id.list);
        dateList.setAdapter(dateAdapter);
        String flightNumber = getIntent().getStringExtra("flight_number");
        findViewById(R.id.select).setOnClickListener(v -> {
            // -1 means no date is checked, so the button does nothing until one is.
            if (dateList.getCheckedItemPosition() >= 0) {
                presenter.onDateSelected(dateList.getCheckedItemPosition(), flightNumber);
            }
        });
        // After recreation the kept presenter already holds its data, so setup runs only on first
        // creation.
        if (savedInstanceState == null) {
            presenter.setup(wsClient, flightNumber == null ? "" : flightNumber, (Date) getIntent().getSerializableExtra("date"));
        }
    }

    @Override
    public void showFlightNumber(String flight) {
        toolbar.setTitle(flight);
    }

    @Override
    public void showTransferOptions(String title, String fromAirportString, String toAirportString) {
        // Item 0 is the from-airport text and picks the arrival trip; item 1 picks the departure
        // trip.
        new AlertDialog.Builder(this).setTitle(title).setItems(new String[]{fromAirportString, toAirportString}, (dialog, which) -> {
            if (which == 0) {
                presenter.selectArrivalTrip();
            } else {
                presenter.selectDepartureTrip();
            }
        }).show();
    }

    @Override
    public void showCalendarDates(List<String> dates) {
        // Clearing first makes each call replace the list rather than add to it.
        dateAdapter.clear();
        dateAdapter.addAll(dates);
    }

    @Override
    public void setContentVisible(boolean visible) {
        findViewById(R.id.content).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTransferLabel(String string) {
        ((TextView) findViewById(R.id.transfer_label)).setText(string);
    }

    @Override
    public void setDateLabel(String string) {
        ((TextView) findViewById(R.id.date_label)).setText(string);
    }

    @Override
    public void setAddressText(String string) {
        ((TextView) findViewById(R.id.address)).setText(string);
    }

    @Override
    public void showLoading() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void hideProgress() {
        hideLoading();
    }

    @Override
    public void showError(BookingException e) {
        ((TextView) findViewById(R.id.information)).setText(new BookingErrorResolver().getErrorMessage(e));
    }

    @Override
    public void selectCalendarDate(int position) {
        dateList.setItemChecked(position, position >= 0);
    }

    @Override
    public void openTransferDetails(String flightNumber, Date transferDate, Address place, AirportTripType type, String counterpartAirport) {
        // place is cast so that the Parcelable overload of putExtra is chosen. The keys are the
        // ones the caller reads back.
        setResult(RESULT_OK, new Intent().putExtra("date", transferDate)
                .putExtra("flight_number", flightNumber)
                .putExtra("address", (Parcelable) place)
                .putExtra("counterpartAirport", counterpartAirport)
                .putExtra("airportTripType", type));
        // RESULT_OK is set before finish, so the caller receives it.
        finish();
    }
}
