/*
 * Runs a search on the search line. Each change waits 300 ms and is trimmed; then, on a background
 * thread, empty text yields the device's favourites and other text yields the service's matches.
 * The results fill the addresses list and the list adapter in the same order, so a tapped row maps
 * back by position to its Address. The favourite editor and the map screen answer in
 * onActivityResult, and a place chosen on the map is returned at once.
 */
package com.valmelia.booking.lib.ui.activities.booking.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.inject.Inject;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.ui.activities.booking.address.favorite.FavoriteEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.address.map.AddressMapActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.booking.lib.core.ui.base.BaseActivity;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks an address for a stop of a booking and answers it as a Place in "data" (with the stop it
 * was opened for in "extra_booking_stop"): one the service finds for the text in the search line,
 * or, while the line is empty, a saved favourite. From here a favourite can be added, and the
 * point chosen on the map.
 */
public class AddressActivity extends BaseActivity {

    /**
     * Intent keys. The booking, stop and address type are read back only to open the map screen
     * and to send the stop back with the result.
     */
    private static final String EXTRA_BOOKING = "com.magenta.booking.android.extra.booking";
    private static final String EXTRA_BOOKING_STOP = "extra_booking_stop";
    private static final String EXTRA_ADDRESS_TYPE = "extra_stop_order";
    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_FAVORITE = 1;
    private static final int REQUEST_MAP = 2;

    @Inject
    WsClient wsClient;

    @Inject
    SpecialAddressProvider specialAddressProvider;

    /**
     * Kept parallel to the adapter's rows: index i in both is the same address, which the click
     * listener relies on.
     */
    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText searchLine;
    private Subscription search;

    /** addressType: 1 pickup, 2 drop-off, else another stop; newBooking: part of making one. */
    public static Intent createIntent(Context context, Booking booking, BookingStop stop, int addressType, boolean newBooking) {
        return new Intent(context, AddressActivity.class)
                .putExtra(EXTRA_BOOKING, (Parcelable) booking)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) stop)
                .putExtra(EXTRA_ADDRESS_TYPE, addressType)
                .putExtra("new_booking", newBooking);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_address);
        configureToolbar();
        toolbar.setTitle(R.string.address_search_hint);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        // A tap wraps the address at that row in a Place and ends the screen with it.
        list.setOnItemClickListener((parent, view, position, id) -> returnPlace(new Place(addresses.get(position))));
        findViewById(R.id.add_favorite).setOnClickListener(v -> startActivityForResult(
                FavoriteEditorActivity.createIntentWithFlag(this, 3, false), REQUEST_FAVORITE));
        // The map screen gets the same booking, stop and address type this screen was opened with;
        // the type defaults to 0 if it is missing.
        findViewById(R.id.choose_on_map).setOnClickListener(v -> startActivityForResult(AddressMapActivity.createIntent(this, getIntent().getParcelableExtra(EXTRA_BOOKING),
                getIntent().getParcelableExtra(EXTRA_BOOKING_STOP), getIntent().getIntExtra(EXTRA_ADDRESS_TYPE, 0)), REQUEST_MAP));
        searchLine = findViewById(R.id.search);
        // textChanges also emits the current text on subscribe, so the screen opens showing the
        // favourites. debounce waits for a 300 ms pause, so typing "Main" quickly sends one query
        // rather than four. switchMap drops a query still running when newer text arrives, so
        // stale results never overwrite newer ones. A failed lookup yields an empty list instead
        // of an error, which would end the stream and every later search.
        search = RxTextView.textChanges(searchLine)
                .debounce(300, TimeUnit.MILLISECONDS)
                .map(text -> text.toString().trim())
                .observeOn(Schedulers.io())
                .switchMap(text -> text.isEmpty() ? Observable.fromCallable(this::favorites)
                        : wsClient.findAddressesAsObservable(text).onErrorReturn(e -> Collections.emptyList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show);
    }

    @Override
    protected void onDestroy() {
        // Ends the search stream so that no results are delivered to a destroyed screen.
        search.unsubscribe();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map screen's place is passed straight through as this screen's result.
        if (requestCode == REQUEST_MAP && resultCode == RESULT_OK) {
            returnPlace(data.getParcelableExtra("data"));
        } else if (requestCode == REQUEST_FAVORITE && resultCode == RESULT_OK && searchLine.getText().toString().trim().isEmpty()) {
            // A newly added favourite is shown only while the list holds favourites, that is,
            // while the search line is empty. If the line has text, the search results stay.
            show(favorites());
        }
    }

    private List<Address> favorites() {
        // Copied into a new list, so clearing and refilling addresses never touches the provider's
        // collection.
        return new ArrayList<>(specialAddressProvider.getAll());
    }

    private void show(List<Address> found) {
        // Both lists are rebuilt together to keep positions aligned. An alias is shown before its
        // address: alias Home and address 5 Elm St give "Home: 5 Elm St".
        addresses.clear();
        addresses.addAll(found);
        adapter.clear();
        for (Address address : found) {
            adapter.add(address.getAlias() == null ? address.getAddress() : address.getAlias() + ": " + address.getAddress());
        }
    }

    private void returnPlace(Place place) {
        // The stop this screen was opened for goes back with the place, so the caller knows which
        // stop to fill.
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) place)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) getIntent().getParcelableExtra(EXTRA_BOOKING_STOP)));
        finish();
    }
}
