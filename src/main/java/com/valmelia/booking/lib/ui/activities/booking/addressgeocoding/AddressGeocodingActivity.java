/*
 * Hosts the map and the editable address line for the geocoding presenter. The map fragment is
 * added once. The camera's centre is passed to the presenter as a LatLng2 when the map is ready
 * and again after each drag settles. The presenter answers through the view methods, which move
 * the camera, fill the text, set the pin's state or finish with a result. observeCoordinates runs
 * only when the fragment is first created, so a recreated activity keeps the presenter's existing
 * stream.
 */
package com.valmelia.booking.lib.ui.activities.booking.addressgeocoding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.DefaultLocation;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.ui.view.MapPin;
import com.valmelia.booking.lib.utils.LatLng2;

import java.util.concurrent.TimeUnit;

import app.booking.lib.core.ui.base.BaseActivity;
import booking.maps.rx.MapEvents;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A point chosen on the map, turned into an address the user may still edit; Select answers it
 * as a Place in "data" (or, when the caller prefers text, the text alone).
 */
public class AddressGeocodingActivity extends BaseActivity implements AddressGeocodingView {

    /**
     * Moxy keeps this presenter across recreation, which is why observeCoordinates is called only
     * once.
     */
    @InjectPresenter
    AddressGeocodingPresenter presenter;

    @Inject
    WsClient wsClient;

    @Inject
    RemoteConfig remoteConfig;

    /**
     * Where the map starts when the intent carries no coordinates.
     */
    @Inject
    @DefaultLocation
    LatLng defaultLocation;

    private GoogleMap googleMap;
    private MapPin mapPin;
    private EditText addressText;

    /** point: where the map starts, or null for the default place. */
    public static Intent createIntent(Context context, String title, LatLng point) {
        Intent intent = new Intent(context, AddressGeocodingActivity.class).putExtra("title", title);
        // Coordinates are added only when a point is given; onCreate otherwise falls back to
        // defaultLocation.
        return point == null ? intent : intent.putExtra("latitude", point.latitude).putExtra("longitude", point.longitude);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_address_geocoding);
        configureToolbar();
        toolbar.setTitle(getIntent().getStringExtra("title"));
        mapPin = findViewById(R.id.map_pin);
        addressText = findViewById(R.id.address);
        // Select hands the presenter the text as it stands, so an address the user edited is used
        // as typed.
        findViewById(R.id.select).setOnClickListener(v -> presenter.onAddressEntered(addressText.getText().toString()));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
        // A restored fragment means the activity was recreated and its presenter already observes.
        // Only the first creation adds the map and starts observing. commitNow adds the fragment
        // at once, so MapEvents can be built on it just below.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.map_container, mapFragment, "map_fragment").commitNow();
            presenter.observeCoordinates(wsClient, remoteConfig, getIntent().getBooleanExtra("prefer_address_text", false));
        }
        MapEvents mapEvents = new MapEvents(mapFragment);
        // googleMap is set only here. showCoordinates and the camera-move handler use it, so they
        // must not run before the map is ready.
        mapEvents.mapReady().subscribe(map -> {
            googleMap = map;
            // The camera jumps to the intent's point or the default one, and that centre is sent
            // at once instead of waiting for a drag.
            showCoordinates(getIntent().getDoubleExtra("latitude", defaultLocation.latitude), getIntent().getDoubleExtra("longitude", defaultLocation.longitude));
            presenter.onCoordinatesChanged(new LatLng2(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude));
        });
        // The centre is handed on once the map has come to rest, as the other map screens do.
        mapEvents.cameraMoves().debounce(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> presenter.onCoordinatesChanged(
                new LatLng2(googleMap.getCameraPosition().target.latitude, googleMap.getCameraPosition().target.longitude)));
    }

    @Override
    public void setPreferAddressText(boolean preferAddressText) {
        // The hint tells the user whether the line takes free text or a search.
        addressText.setHint(preferAddressText ? R.string.address_text_hint : R.string.address_search_hint);
    }

    @Override
    public void setAvailable() {
        mapPin.showAvailable();
    }

    @Override
    public void showAddressText(String address) {
        addressText.setText(address);
    }

    @Override
    public void showWarning(String warning, boolean callable) {
        ((TextView) findViewById(R.id.information)).setText(warning);
        findViewById(R.id.information_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideWarning() {
        findViewById(R.id.information_container).setVisibility(View.GONE);
    }

    @Override
    public void showCurrentAddress() {
        // Only focuses the address line; the text itself comes through showAddressText.
        addressText.requestFocus();
    }

    @Override
    public void showCoordinates(double latitude, double longitude) {
        // Moves without animation at zoom level 17, so every call also resets any zoom the user
        // chose.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
    }

    @Override
    public void returnAddress(Place place) {
        // The result goes under "data" as a Parcelable Place. returnAddressText uses the same key
        // with a String, so the caller must know which form to read.
        setResult(RESULT_OK, new Intent().putExtra("data", (Parcelable) place));
        finish();
    }

    @Override
    public void returnAddressText(String address) {
        setResult(RESULT_OK, new Intent().putExtra("data", address));
        finish();
    }

    @Override
    public void showProgress() {
        mapPin.showLoading();
    }

    @Override
    public void hideProgress() {
        mapPin.hideProgress();
    }

    @Override
    public void showError(BookingException e) {
        // Only the pin's error state is shown; the exception's message is not displayed.
        mapPin.showError();
    }
}
