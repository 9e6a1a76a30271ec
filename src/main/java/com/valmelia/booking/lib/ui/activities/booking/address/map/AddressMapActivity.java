/*
 * Lets the user pick a booking stop by moving a map under a fixed pin. Camera moves and the
 * current-location action feed coordinates into a subject, which is filtered and handed to the
 * presenter as a location stream. The presenter answers through the view methods, toggling the pin
 * state, select button, warning and search text, and reports the chosen place through returnPlace,
 * which sets RESULT_OK with the place and the original stop. The map fragment is created once and
 * found by tag after recreation, and googleMap is only set on the map-ready event, so camera
 * helpers must run after it.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.DefaultLocation;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.services.location.ILocationHelper;
import com.valmelia.booking.lib.ui.activities.booking.map.IDialogLocationHelper;
import com.valmelia.booking.lib.ui.activities.booking.map.TouchesSupportMapFragment;
import com.valmelia.booking.lib.ui.view.EchoSearchView;
import com.valmelia.booking.lib.ui.view.MapPin;
import com.valmelia.booking.lib.utils.LatLng2;
import com.valmelia.booking.lib.utils.LocationPermissions;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.MapStyles;
import booking.app.core.common.ui.base.BaseMapActivity;
import booking.maps.rx.MapEvents;
import com.google.inject.Inject;
import androidx.core.content.ContextCompat;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

public class AddressMapActivity extends BaseMapActivity implements MapView, AddressMapView {

    public static final String EXTRA_BOOKING_STOP = "extra_booking_stop";
    private static final String EXTRA_STOP_ORDER = "extra_stop_order";

    @DefaultLocation
    @Inject
    private LatLng defaultLocation;

    @Inject
    private ILocationHelper locationHelper;

    @com.arellomobile.mvp.presenter.InjectPresenter
    AddressMapPresenter presenter;

    @Inject
    WsClient wsClient;

    @Inject
    RemoteConfig remoteConfig;

    /**
     * Built with this activity and given to the presenter in onCreate; the select button click
     * goes through it.
     */
    AddressSelectionHandler selectionHandler = new AddressSelectionHandler(this);

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private MapPin mapPin;
    private EchoSearchView searchView;
    private Button selectButton;
    private ViewGroup informationContainer;
    private TextView informationText;
    /**
     * Carries candidate pin locations; a null marks a touch in progress and is filtered out before
     * reaching the presenter.
     */
    private BehaviorSubject<LatLng2> locationSubject = BehaviorSubject.create();

    /**
     * Reports the point into the location stream directly as well as moving the camera there at
     * zoom 17 with no tilt or bearing.
     */
    private void moveCameraTo(double lat, double lon) {
        locationSubject.onNext(new LatLng2(lat, lon));
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lon), 17f, 0f, 0f)));
    }

    /**
     * Shows the pin's error state and blocks selection until the presenter enables it again.
     */
    private void resetMapPin() {
        mapPin.showError();
        selectButton.setEnabled(false);
    }

    private void attachTouchListener() {
        // Called only from the map-ready callback, when the map fragment already has its view.
        mapFragment.getView().setOnTouchListener((view, motionEvent) -> {
            // Every touch emits null, which is filtered downstream; returning false leaves the
            // gesture to the map itself.
            locationSubject.onNext(null);

            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // performClick on release keeps the view's click handling and accessibility in
                // step with the custom touch listener.
                view.performClick();
            }
            return false;
        });
    }

    private void moveToCurrentLocation(boolean needFixPermission) {
        boolean locationPermitted = LocationPermissions.isGranted(this);
        // The menu action passes true, so a missing permission opens the permission dialog instead
        // of moving; the map-ready call passes false and just falls back.
        if (needFixPermission && !locationPermitted) {
            IDialogLocationHelper locationDialogFragmentHelper = new IDialogLocationHelper(this);
            showDialog(locationDialogFragmentHelper.getDialogFragment());
        } else {
            // With no known location the camera shows the injected default location at zoom 9, a
            // wider view than the zoom 17 used for a real position.
            Location location = locationHelper.getCurrentLocation();
            if (location != null) {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                moveCameraTo(lat, lon);
            } else {
                locationSubject.onNext(new LatLng2(defaultLocation.latitude, defaultLocation.longitude));
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(defaultLocation, 9f, 0f, 0f)));
            }
        }
    }

    public static Intent createIntent(Context context, Booking booking, BookingStop stop, int stopOrder) {
        return new Intent(context, AddressMapActivity.class)
                .putExtra("com.magenta.booking.android.extra.booking", (Parcelable) booking)
                .putExtra(AddressMapActivity.EXTRA_STOP_ORDER, stopOrder)
                .putExtra(AddressMapActivity.EXTRA_BOOKING_STOP, (Parcelable) stop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Booking booking = getIntent().getParcelableExtra("com.magenta.booking.android.extra.booking");
        BookingStop stop = getIntent().getParcelableExtra(EXTRA_BOOKING_STOP);
        // The stop order defaults to 0 when absent; a null stop later makes the map start at the
        // current or default location.
        presenter.init(wsClient, booking, stop, getIntent().getIntExtra(EXTRA_STOP_ORDER, 0));
        presenter.setSelectionHandler(selectionHandler);
        injectViews();

        // Only a first launch adds the map fragment; after recreation the restored one is reused.
        if (savedInstanceState == null) {
            mapFragment = TouchesSupportMapFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.map_container, mapFragment, "map_fragment");
            transaction.commitNow();
        } else {
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag("map_fragment");
        }

        MapEvents mapEvents = new MapEvents(mapFragment);

        // Camera and touch setup wait for the map; an existing stop centers the camera on it,
        // otherwise the current or default location is used without asking for permission.
        mapEvents.mapReady().subscribe(googleMap -> {
            this.googleMap = googleMap;
            attachTouchListener();
            MapStyles.apply(this, googleMap);
            if (stop != null) {
                moveCameraTo(stop.getLatitude(), stop.getLongitude());
            } else {
                moveToCurrentLocation(false);
            }
        });

        // Waits until the camera has been still for the remote-config drag delay, then reports its
        // target; observeOn brings this back to the main thread before getCameraPosition is read.
        mapEvents.cameraMoves()
                .debounce(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    CameraPosition cameraPosition = googleMap.getCameraPosition();
                    LatLng2 location = new LatLng2(cameraPosition.target.latitude, cameraPosition.target.longitude);
                    locationSubject.onNext(location);
                });

        // Drops touch nulls, keeps the first location in each delay window and skips repeats with
        // the same key().
        Observable<LatLng2> locationObservable = locationSubject.filter(latLng -> latLng != null)
                .throttleFirst(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .distinctUntilChanged(latLng -> latLng.key());

        // The presenter subscribes to this stream. If moveCameraTo reports a point and the
        // debounced camera event later reports a point with the same key(), distinctUntilChanged
        // drops the second.
        presenter.observeLocation(locationObservable);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pickup, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_navigation) {
            moveToCurrentLocation(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError(BookingException error) {
        // Any error only resets the pin and disables selection; the error message is not shown
        // here.
        resetMapPin();
    }

    @Override
    public void setSelectEnabled(boolean isSelectEnabled) {
        if (isSelectEnabled) {
            mapPin.showAvailable();
        } else {
            mapPin.showError();
        }
        selectButton.setEnabled(isSelectEnabled);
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
    public void showWarning(String warning, boolean hasPhone) {
        informationText.setText(warning);
        ViewVisibilityUtils.show(informationContainer);
        // Clicks are throttled and open the dialer with the operations number only when the
        // warning came with hasPhone set.
        RxView.clicks(informationContainer)
                .compose(ClickTransformers.throttleClicks())
                .filter(event -> hasPhone)
                .subscribe(event -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.not_localize_phone_number_operations), null))));
    }

    @Override
    public void returnPlace(Place place) {
        // The stop from the launching intent is returned unchanged beside the chosen place.
        setResult(Activity.RESULT_OK, new Intent()
                .putExtra("data", (Parcelable) place)
                .putExtra(EXTRA_BOOKING_STOP, (Parcelable) getIntent().getParcelableExtra(EXTRA_BOOKING_STOP)));
        finish();
    }

    @Override
    public void hideWarning() {
        ViewVisibilityUtils.hide(informationContainer);
    }

    @Override
    public void showSearchText(String address) {
        searchView.setSearchText(address);
    }

    @Override
    public void showStopNumber(int stopNumberTitle) {
        // The pin shows the stop number over the stop label; showEta reuses the same pin texts for
        // minutes.
        mapPin.setTopText(Integer.toString(stopNumberTitle));
        mapPin.setBottomText(getString(R.string.stop));
    }

    @Override
    public void clearSearch() {
        searchView.setSearchText("");
    }

    @Override
    protected void configureToolbar(boolean hasBackButton, String title) {
        super.configureToolbar(hasBackButton, title);
        toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_gradient_background));
    }

    @Override
    protected void injectViews() {
        configureToolbar(true, getString(R.string.find_stop_title));
        bottomView = findViewById(R.id.map_action_container);
        mapPin = findViewById(R.id.map_pin);
        mapPin.setBottomText(getString(R.string.stop));
        searchView = findViewById(R.id.search_view);
        searchView.setSearchClickable(false);
        selectButton = findViewById(R.id.button_select);
        // Selection starts disabled until the presenter calls setSelectEnabled.
        selectButton.setEnabled(false);
        informationContainer = findViewById(R.id.information_container);
        informationText = findViewById(R.id.information);

        // Throttled clicks hand the choice to the selection handler rather than to the presenter
        // directly.
        RxView.clicks(selectButton)
                .compose(ClickTransformers.forView(selectButton))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> selectionHandler.onSelect());
        super.injectViews();
    }

    @Override
    public void showEta(Integer eta) {
        mapPin.setTopText(Integer.toString(eta));
        mapPin.setBottomText(getString(R.string.min));
    }
}
