/*
 * Shows a Google map on which the user picks a pickup point by panning the camera under a fixed
 * pin, and lets them choose a service, a pickup time and addresses. Camera stops are debounced
 * into coordinatesObservable, and the chosen pager page into bookingServiceObservable; both feed
 * ServicesPresenter, whose availability updates drive VehiclesPresenter and come back through the
 * view callbacks such as showProgress, setAvailable and showWarning. Two ViewPagers show the same
 * service list in collapsed and expanded form, and selections are mirrored between them. Call
 * order matters: onCreate wires the presenters' sources, onCreateView adds the map fragment and
 * initialises the presenters, and map work waits for mapReady. The device position is tracked with
 * a marker, and the camera follows it for a limited time.
 */
package com.valmelia.booking.lib.ui.activities.booking.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewpager.widget.ViewPager;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.AddressPlace;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.VehicleInfo;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.DefaultLocation;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.MoneyBackService;
import com.valmelia.booking.lib.services.RemoteConfig;
import com.valmelia.booking.lib.services.location2.RxLocationHelperImpl;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.OnViewPagerClickListener;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.ServicesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.CollapsedServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.ExpandedServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesPresenter;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesView;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.view.DoubleTouchListener;
import com.valmelia.booking.lib.ui.view.EchoSearchView;
import com.valmelia.booking.lib.ui.view.MapPin;
import com.valmelia.booking.lib.ui.view.StateButton;
import com.valmelia.booking.lib.ui.view.VehicleMapRenderer;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.AppUtils;
import com.valmelia.booking.lib.utils.LatLng2;
import com.valmelia.booking.lib.utils.LocationUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.broadcast.ReceiveUpdates;
import com.valmelia.booking.lib.utils.map.MapUiSettings;
import com.valmelia.booking.lib.utils.map.MarkerAnimator;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;
import com.valmelia.booking.lib.utils.rx.RxErrors;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.decorators.booking.BookingValidator;

import app.booking.lib.core.BookingApplication;
import app.booking.lib.core.NavigationManager;
import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.MapStyles;
import app.booking.lib.core.ui.base.BaseFragment;

import com.google.inject.Inject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.SerialSubscription;
import rx.subscriptions.Subscriptions;

/**
 * onReceiveUpdate switches on exactly these two action strings: extras updates go to
 * createBookingService, and services updates go to pickupPresenter.
 */
@ReceiveUpdates(value = {"com.magenta.booking.android.extra.services_updated",
        "com.magenta.booking.android.extra.extras_updated"})
public class PickupScreenFragment extends BaseFragment implements PickupScreenView, ServicesView {

    public static final String TAG = PickupScreenFragment.class.getName();

    // Tag of the child map fragment, so onCreateView can find it again after the fragment is
    // recreated instead of adding a second one.
    public static final String TAG_MAP_FRAGMENT = SupportMapFragment.class.getName();

    // Zoom used only when no location fix is available and the camera falls back to
    // defaultLocation.
    public static final int DEFAULT_LOCATION_MAP_ZOOM = 9;

    // Zoom used when centring on a real fix (unless the current zoom is kept) and by
    // movePickerToLocation.
    public static final int MAP_ZOOM = 14;

    // Shares the value 1 with REQUEST_CODE_PICKUP_TIME, but the two never meet: permission results
    // arrive in onRequestPermissionsResult and activity results in onActivityResult.
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    // Request codes passed to startActivityForResult and dispatched in onActivityResult.
    private static final int REQUEST_CODE_PICKUP_TIME = 1;
    private static final int REQUEST_CODE_PICKUP = 2;
    private static final int REQUEST_CODE_DROP = 3;
    private static final int REQUEST_CODE_BOOKING_DETAILS = 4;
    private static final int REQUEST_CODE_BOOKING_HISTORY = 5;

    // Passed unchanged to AddressActivity.createIntent for every address pick.
    private static final int NEXT_STOP_ORDER = 2;

    // Worked example for a 1080 px wide screen: the side padding is (int)(1080 / 10.5) = 102 px,
    // and the page margin is (int)(-0.25 * 102) = -25 px. Neighbouring pages therefore show inside
    // the padding and overlap the current page by 25 px.
    private final static float VIEW_PAGER_PADDING_FACTOR = 1f / 10.5f;
    private final static float VIEW_PAGER_MARGIN_FACTOR = -1f / 4f;
    // Tension of the OvershootInterpolator used when the expanded pager slides in; 1.0 gives a
    // slight bounce past the final position.
    private static final float SERVICE_ANIMATION_TENSION = 1.0f;

    // Camera target used by moveGoogleMap when no location is available.
    @Inject
    @DefaultLocation
    private LatLng defaultLocation;

    @Inject
    private WsClient wsClient;

    @Inject
    private CreateBookingService createBookingService;

    @Inject
    private BookingValidator bookingValidator;

    @Inject
    private LoginManager loginManager;

    @Inject
    private BookingPropertiesProvider propertiesProvider;

    @Inject
    private NavigationManager navigationManager;

    @Inject
    private RemoteConfig remoteConfig;

    @Inject
    private VehicleMapRenderer vehicleMapRenderer;

    @Inject
    private CreditCardManager creditCardManager;

    @Inject
    private MoneyBackService moneyBackService;

    @Inject
    private BookingDatabaseHelper dataBaseHelper;

    @Inject
    private BookingPickupAnalyticsPresenter analyticsPresenter;

    // Stays null until onMapReady. collapseCars(true) runs from injectViews before the map exists,
    // which is why collapseCars and moveGoogleMap check for null.
    private GoogleMap googleMap;

    // The presenters are created and attached by @InjectPresenter, so they exist by the time
    // onCreate uses them.
    @InjectPresenter
    VehiclesPresenter vehiclesPresenter;
    @InjectPresenter
    PickupScreenPresenter pickupPresenter;
    @InjectPresenter
    ServicesPresenter checkBookingAvailabilityPresenter;

    // True while the expanded pager is shown; toggleCars and onBackPressed branch on it.
    private boolean expanded;

    private MapPin mapPin;

    private StateButton pickupNowBtn;
    private StateButton pickupLaterBtn;
    private ViewPager carsViewCollapsed;
    private ViewPager carsViewExpanded;
    private EchoSearchView searchView;
    // Created on the thread that builds the fragment, so posted runnables run there; it carries
    // the follow timeout, the delayed control animations and the marker animation.
    private Handler mHandler = new Handler();
    // Posted by showBookerPositionTrack to end camera following after the configured duration, and
    // removed again whenever moveToCurrentLocation restarts following.
    private Runnable stopFollowingBooker = () -> followMarkerByBookerLocation = false;
    private DisplayMetrics displayMetrics;
    private ViewGroup informationContainer;
    private TextView informationView;
    // Rebuilt by setPageChangeListeners on each new service list; the old group is unsubscribed
    // first so pagers never carry duplicate listeners.
    private CompositeSubscription pagersSubscription;
    private Subscription bookerPositionSubscription;
    // Serial, so each new one-shot first-fix request unsubscribes the pending one before replacing
    // it.
    private final SerialSubscription firstFixSubscription = new SerialSubscription();
    private ServiceAdapterWrapper adapterWrapper;
    // Map gesture settings saved when the service list expands and restored when it collapses.
    private Bundle googleMapUiSettings;
    private ViewGroup pickupControls;
    private booking.maps.rx.MapEvents mapEvents;
    private SupportMapFragment mapFragment;

    // Picker coordinates. A null value means the map is being touched and no settled coordinate
    // exists. Being a BehaviorSubject, it replays the latest value to late subscribers such as
    // analyticsPresenter.
    private BehaviorSubject<LatLng2> coordinatesObservable = BehaviorSubject.create();
    // Currently selected service, fed by the collapsed pager's page selections.
    private BehaviorSubject<BookingService> bookingServiceObservable = BehaviorSubject.create();
    // Volatile because it is written from the map touch listener, location callbacks and the
    // handler runnable. While true, location fixes move the camera.
    private volatile boolean followMarkerByBookerLocation = true;
    // True while an animateCamera call is running; double-tap zoom is ignored meanwhile.
    private volatile boolean mapInMotion = false;
    // Last fix the camera was moved to by the follow track; later fixes must move farther than the
    // configured minimum distance from it.
    private Location lastKnownLocation;
    // Device position marker, added on the first fix and then only animated.
    private Marker bookerPosition;


    // Creates the fragment with an empty argument bundle.
    public static PickupScreenFragment newInstance() {
        Bundle args = new Bundle();
        PickupScreenFragment fragment = new PickupScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screen metrics are needed for pager padding and for translating the expanded pager a
        // full screen height off screen.
        displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // If location permission is missing it is requested here; a grant later re-centres the map
        // through onRequestPermissionsResult.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }

        // The nulls pushed by map touches are dropped before throttleFirst, so only real
        // coordinates open a window of getMapDragDelay ms. With a 500 ms delay and coordinates at
        // 0, 200 and 600 ms, only those at 0 and 600 pass the throttle.
        Observable<LatLng2> observable = coordinatesObservable.filter(coordinates -> coordinates != null)
                         .throttleFirst(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS);

        // The availability presenter sees only settled coordinates, limited by the throttle above,
        // together with the selected service.
        checkBookingAvailabilityPresenter.setSources(observable, bookingServiceObservable);
        // VehiclesPresenter is driven by availability updates, so nearby vehicles refresh whenever
        // availability is checked again.
        vehiclesPresenter.onCreate(checkBookingAvailabilityPresenter.getAvailabilityUpdates());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_pickup, container, false);
        // Views are bound before the map fragment is added, so the pagers and adapterWrapper exist
        // before any presenter callback can reach them.
        injectViews(view);

        // On first creation the map fragment is added with commitNow, so it is attached when
        // MapEvents is built on it just below. After recreation the fragment manager has restored
        // it, and it is looked up by tag instead.
        if (savedInstanceState == null) {
            mapFragment = TouchesSupportMapFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_container, mapFragment, TAG_MAP_FRAGMENT);
            transaction.commitNow();
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(TAG_MAP_FRAGMENT);
        }

        mapEvents = new booking.maps.rx.MapEvents(mapFragment);
        // Presenters are initialised only after the map fragment and views exist; the listeners
        // are registered on checkBookingAvailabilityPresenter before its init, and
        // createBookingService is attached to both presenters before its own init.
        vehiclesPresenter.init(wsClient);
        pickupPresenter.init(dataBaseHelper, propertiesProvider, creditCardManager, moneyBackService);
        checkBookingAvailabilityPresenter.addListener(pickupPresenter);
        checkBookingAvailabilityPresenter.addListener(analyticsPresenter);
        checkBookingAvailabilityPresenter.init(wsClient);
        createBookingService.attach(pickupPresenter).attach(checkBookingAvailabilityPresenter).init();
        // Analytics receives the raw coordinates stream, including the nulls pushed by map
        // touches.
        analyticsPresenter.init(bookingServiceObservable, coordinatesObservable, vehiclesPresenter.getVehiclesObservable(), loginManager);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Map setup is deferred until MapEvents reports the GoogleMap as ready.
        mapEvents.mapReady().subscribe(this::onMapReady);
    }

    // Stores the map, installs touch handling and styles, and turns camera stops into picker
    // coordinates before centring on the device location.
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        setGoogleMapTouchEvents();
        MapStyles.apply(getActivity(), googleMap);

        // Emits only after the camera has been still for getMapDragDelay ms. With a 500 ms delay
        // and moves at 0, 100 and 300 ms, a single coordinate is pushed at 800 ms. The target is
        // read on the main thread, where GoogleMap must be accessed.
        mapEvents.cameraMoves().debounce(remoteConfig.getMapDragDelay(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aVoid -> {
                    LatLng target = googleMap.getCameraPosition().target;
                    coordinatesObservable.onNext(new LatLng2(target.latitude, target.longitude));
                });

        // Animated, so the camera jumps to the last known location and then animates to the first
        // live fix.
        moveToCurrentLocation(true);
    }

    // Any touch on the map clears the picker coordinate, stops following the device and marks the
    // address as not picked by the user. Returning false lets the map still handle the gesture. A
    // double touch zooms in one level unless a camera animation is running, and is consumed either
    // way.
    private void setGoogleMapTouchEvents() {
        View.OnTouchListener listener = (v, event) -> {
            coordinatesObservable.onNext(null);
            followMarkerByBookerLocation = false;
            checkBookingAvailabilityPresenter.setAddressPicked(false);
            return false;
        };
        mapFragment.getView().setOnTouchListener(new DoubleTouchListener(listener) {

            @Override
            protected boolean onDoubleTouch() {
                if (!mapInMotion) {
                    zoom();
                }
                return true;
            }
        });
    }

    // The lint suppression covers the touch listener on pickupControls, which consumes events
    // without calling performClick.
    @SuppressLint("ClickableViewAccessibility")
    private void injectViews(View view) {
        carsViewCollapsed = view.findViewById(R.id.cars_min);
        carsViewExpanded = view.findViewById(R.id.cars_expanded);

        // Both pagers get the fullscreen top margin and the peek padding; adapters are then bound
        // through adapterWrapper.
        setupViewPagerForFullscreen(carsViewCollapsed);
        setupViewPagerForFullscreen(carsViewExpanded);
        setupViewPager(carsViewCollapsed);
        setupViewPager(carsViewExpanded);

        // Clicking the page already shown toggles between collapsed and expanded. Clicking any
        // other page scrolls the collapsed pager to it, and the page listeners mirror that into
        // the expanded pager.
        adapterWrapper = ServiceAdapterWrapper.create()
                                 .setOnClickListener(i -> {
                                     if (i == carsViewCollapsed.getCurrentItem()) {
                                         toggleCars();
                                     } else {
                                         carsViewCollapsed.setCurrentItem(i, true);
                                     }
                                 })
                                 .bind(carsViewCollapsed, carsViewExpanded);

        pickupControls = view.findViewById(R.id.pickup_controls);
        // Consumes every touch so that touches on the controls never reach the map underneath.
        pickupControls.setOnTouchListener((v, event) -> true);
        searchView = view.findViewById(R.id.search_view_pickup);
        pickupNowBtn = view.findViewById(R.id.pickup_now);
        pickupLaterBtn = view.findViewById(R.id.pickup_later);
        mapPin = view.findViewById(R.id.map_pin);
        informationContainer = view.findViewById(R.id.information_container);
        informationView = view.findViewById(R.id.information);

        // Pickup now and pickup later pass whatever place the presenter currently holds, and log
        // the matching analytics event. Rapid repeat clicks are throttled.
        RxView.clicks(pickupNowBtn)
                .compose(ClickTransformers.throttleClicks())
                .compose(ClickTransformers.forView(pickupNowBtn))
                .subscribe(aVoid -> {
                    pickupPresenter.onPickupSelected(getSelectedPlace());
                    analyticsPresenter.logBookingPickupEvent("SetPU", "ASAP");
                });

        RxView.clicks(pickupLaterBtn)
                .compose(ClickTransformers.throttleClicks())
                .compose(ClickTransformers.forView(pickupLaterBtn))
                .subscribe(aVoid -> {
                    pickupPresenter.onPickupLater(getSelectedPlace());
                    analyticsPresenter.logBookingPickupEvent("SetPU", "serPrebookTime");
                });
        RxView.clicks(searchView)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> {
                    analyticsPresenter.logBookingPickupEvent("AddressChange");
                    pickupPresenter.onSearch();
                });

        // The screen starts in the loading state 1 with controls disabled, and collapses instantly
        // (zero durations) before any availability result arrives.
        setControllersEnabled(1);
        collapseCars(true);
    }

    // Narrows each page to the centre of the screen so neighbouring pages peek in from both sides;
    // see the worked numbers at VIEW_PAGER_PADDING_FACTOR.
    private void setupViewPager(ViewPager viewPager) {
        int width = (int) (displayMetrics.widthPixels * VIEW_PAGER_PADDING_FACTOR);
        viewPager.setPageMargin((int) (VIEW_PAGER_MARGIN_FACTOR * width));
        viewPager.setPadding(width, 0, width, 0);
        viewPager.setClipToPadding(false);//this is to make the pages appear beyond the padding in the viewpager
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Applies a top margin equal to the toolbar and status bar height
     * and requests a new layout of the pager.
     */
    private void setupViewPagerForFullscreen(ViewPager viewPager) {
        // The cast requires the pager's parent to be a PercentRelativeLayout; any other parent
        // throws ClassCastException.
        PercentRelativeLayout.LayoutParams lp = (PercentRelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getResources().getDimensionPixelSize(R.dimen.statusbar_height), 0, 0);
        viewPager.requestLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // VehiclesPresenter is started and stopped together with the fragment.
        vehiclesPresenter.onStart();
        AnalyticsParams params = new AnalyticsParams();
        params.putString("screen_name", "Screen_newBooking");
        AnalyticsLogger.logEvent("booking_screen_view", params.build());
        analyticsPresenter.logBookingPickupEvent("Open");

        // Availability checks start here only if the application has already set syncReady;
        // otherwise this start skips them.
        if (((BookingApplication) getActivity().getApplicationContext()).syncReady)
            checkBookingAvailabilityPresenter.onStart();
    }

    @Override
    public void onStop() {
        vehiclesPresenter.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The device's position is followed for this view only.
        firstFixSubscription.set(Subscriptions.empty());
        if (bookerPositionSubscription != null && !bookerPositionSubscription.isUnsubscribed())
            bookerPositionSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onReceiveUpdate(String action) {
        // The superclass sees every action first; actions other than the two listed fall through
        // the switch and are ignored here.
        super.onReceiveUpdate(action);
        switch (action) {
            case "com.magenta.booking.android.extra.extras_updated":
                createBookingService.onExtrasUpdateReceived();
                break;
            case "com.magenta.booking.android.extra.services_updated":
                pickupPresenter.onReceiveServicesUpdate();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On a grant, the animated re-centre waits for the map to be ready; a denial leaves the
        // camera where it is.
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            if (AppUtils.isGranted(grantResults))
                mapEvents.mapReady().subscribe(map -> moveToCurrentLocation(true));
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // State 0 is the only value that enables pickupControls. The screen uses 1 while loading and 2
    // when booking is not available, and passes the same value to both buttons.
    private void setControllersEnabled(int state) {
        boolean enabled = state == 0;
        pickupControls.setEnabled(enabled);
        pickupNowBtn.setState(state);
        pickupLaterBtn.setState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pickup presenter's resume and pause follow the fragment's lifecycle.
        pickupPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pickupPresenter.onPause();
    }

    // Zooms in by one level around the current centre, for example from 14 to 15, using the
    // user-friendly duration.
    private void zoom() {
        CameraPosition cp = googleMap.getCameraPosition();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(cp.target, cp.zoom + 1);
        animateCamera(update, getResources().getInteger(R.integer.user_friendly_animation_duration));
    }

    // Builds three subscriptions: two mirror page selections between the collapsed and expanded
    // pagers. The third marks the active page in both adapters, maps the index to a BookingService
    // and pushes it into bookingServiceObservable for the availability presenter. The previous
    // group is dropped first, because this runs on each new service list.
    private void setPageChangeListeners() {
        if (pagersSubscription != null && !pagersSubscription.isUnsubscribed())
            pagersSubscription.unsubscribe();

        pagersSubscription = Subscriptions.from(
                com.jakewharton.rxbinding.support.v4.view.RxViewPager.pageSelections(carsViewCollapsed)
                        .subscribe(page -> carsViewExpanded.setCurrentItem(page)),
                com.jakewharton.rxbinding.support.v4.view.RxViewPager.pageSelections(carsViewExpanded)
                        .subscribe(page -> carsViewCollapsed.setCurrentItem(page)),
                com.jakewharton.rxbinding.support.v4.view.RxViewPager.pageSelections(carsViewCollapsed)
                        .doOnNext(page -> adapterWrapper.setActivePage(page))
                        .map(page -> adapterWrapper.getItem(page))
                        .doOnNext(bookingService -> bookingServiceObservable.onNext(bookingService))
                        .subscribe());

    }

    // A duration of -1 falls to the map's default animation length.
    private void animateCamera(CameraUpdate cameraUpdate) {
        animateCamera(cameraUpdate, -1);
    }

    // mapInMotion stays true until the map reports the animation finished or cancelled, which
    // blocks double-tap zoom meanwhile. Only a positive duration is passed to the map; zero or
    // negative uses the default.
    private void animateCamera(CameraUpdate cameraUpdate, int duration) {
        mapInMotion = true;
        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mapInMotion = false;
            }

            @Override
            public void onCancel() {
                mapInMotion = false;
            }
        };
        if (duration > 0)
            googleMap.animateCamera(cameraUpdate, duration, callback);
        else
            googleMap.animateCamera(cameraUpdate, callback);
    }

    // The collapsed pager fades in over a quarter duration, and the expanded pager slides up off
    // screen by a full screen height. The pickup controls slide back in after half a duration.
    // With onCreate true, every duration and the delay are zero, so the initial state is set
    // without visible motion.
    private void animateCollapsing(boolean onCreate) {
        carsViewCollapsed.animate()
                .alpha(1.0f)
                .setDuration(onCreate ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration_div_4));

        carsViewExpanded.animate()
                .translationY(-1 * displayMetrics.heightPixels)
                .setDuration(onCreate ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration));

        mHandler.postDelayed(() -> pickupControls.animate()
                                           .translationY(0)
                                           .setDuration(onCreate ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration)),
                onCreate ? 0 : getResources().getInteger(R.integer.user_friendly_animation_duration_div_2));
    }

    // The reverse of collapsing: the controls first slide down by their own height. After half a
    // duration, the collapsed pager fades out and the expanded pager drops into place with an
    // overshoot.
    private void animateExpanding() {
        pickupControls.animate()
                .translationY(pickupControls.getHeight())
                .setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration));

        mHandler.postDelayed(() -> {
            carsViewCollapsed.animate().alpha(0).setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration_div_4));
            carsViewExpanded.animate()
                    .translationY(0)
                    .setInterpolator(new OvershootInterpolator(SERVICE_ANIMATION_TENSION))
                    .setDuration(getResources().getInteger(R.integer.user_friendly_animation_duration));
        }, getResources().getInteger(R.integer.user_friendly_animation_duration_div_2));
    }

    public void toggleCars() {
        if (expanded)
            collapseCars();
        else
            expandCars();
    }

    private void collapseCars() {
        collapseCars(false);
    }

    // Collapses the service list, notifies the availability presenter, and restores the map
    // gestures saved at expansion. The map click listener that collapsed on tap is then cleared,
    // if the map exists.
    private void collapseCars(boolean onCreate) {
        expanded = false;
        animateCollapsing(onCreate);
        checkBookingAvailabilityPresenter.onServicesToggled();
        MapUiSettings.restore(googleMap, googleMapUiSettings);
        if (googleMap != null)
            googleMap.setOnMapClickListener(null);
    }

    // Must run after onMapReady, since googleMap is dereferenced here. Gestures are saved and then
    // disabled, so the map cannot be panned while services are expanded; a tap on the map
    // collapses them.
    private void expandCars() {
        expanded = true;
        animateExpanding();
        checkBookingAvailabilityPresenter.onServicesToggled();
        googleMapUiSettings = MapUiSettings.save(googleMap);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.setOnMapClickListener(latLng -> collapseCars());
    }

    @Override
    public void showVehicles(List<VehicleInfo> vehicles) {
        // Rendering waits for the map to be ready, so vehicles that arrive early are still drawn.
        mapEvents.mapReady()
                .subscribe(map -> vehicleMapRenderer.render(map, vehicles));
    }

    @Override
    public void showProgress() {
        setControllersEnabled(1);
        mapPin.showLoading();
        adapterWrapper.setProgress(true);
    }

    @Override
    public void hideProgress() {
        mapPin.hideProgress();
        adapterWrapper.setProgress(false);
    }

    @Override
    public void showWarning(String text, boolean enabled) {
        informationView.setText(text);
        ViewVisibilityUtils.show(informationContainer);
        adapterWrapper.setError(true);
        RxView.clicks(informationContainer)
                .compose(ClickTransformers.throttleClicks())
                .filter(aVoid -> enabled)
                .subscribe(aVoid -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", getString(R.string.not_localize_phone_number_operations), null))));
    }

    @Override
    public void hideWarning() {
        ViewVisibilityUtils.hide(informationContainer);
        adapterWrapper.setError(false);
    }

    @Override
    public void showError(BookingException exception) {
        if (exception != null) {
            ((PickupScreenActivity) getActivity()).showDialogFragment(CommunicationErrorDialog.newInstance(
                    DialogOptions.create()
                            .setException(exception)
                            .setTitle(getString(R.string.company_name)),
                    null));
        }
        setNotAvailable();
    }

    @Override
    public void setAvailable() {
        setBookingAvailable();
    }

    @Override
    public void setNotAvailable() {
        setBookingNotAvailable();
    }

    @Override
    public void setTimeValueText(String timeValue) {
        mapPin.setTopText(timeValue);
        adapterWrapper.setResponseTime(getString(R.string.min_format, timeValue));
    }

    // Shows the pin error and sets state 2, which disables pickupControls and both buttons.
    private void setBookingNotAvailable() {
        mapPin.showError();
        setControllersEnabled(2);
    }

    // Sets state 0, the only state that enables pickupControls.
    private void setBookingAvailable() {
        mapPin.setUnavailable();
        setControllersEnabled(0);
    }

    @Override
    public void setAddressText(String address) {
        searchView.setSearchText(address);
    }

    @Override
    public void onAddressReceived(Address address) {
        pickupPresenter.onAddressReceived(new AddressPlace(address));
        setAddressText(org.apache.commons.lang3.StringUtils.defaultIfBlank(address.getAddress(), address.getDetails()));
    }

    @Override
    public void showCheckBookingAvailabilityError(boolean canCall) {
        setBookingNotAvailable();
        pickupLaterBtn.setState(canCall ? 0 : 2);
    }

    @Override
    public void setPickupLaterVisible(boolean visible) {
        pickupLaterBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPickupTime(int holdOff, long pickupTime) {
        Place selectedPlace = getSelectedPlace();
        if (selectedPlace != null) {
            BookingStop stop = new BookingStop(selectedPlace);
            PickupTimeArguments.Builder builder = PickupTimeArguments.builder();
            builder.forPickup(true);
            builder.setStop(stop);
            builder.setHoldOff(holdOff);
            builder.airport(stop.isAirport());
            builder.time(pickupTime);
            builder.allowLink(true);
            PickupTimeArguments arguments = builder.build();
            startActivityForResult(PickupTimeActivity.createIntent(getActivity(), arguments), REQUEST_CODE_PICKUP_TIME);
        }
    }

    @Override
    public void showBookingServices(List<BookingService> services) {
        adapterWrapper.set(services);
        setPageChangeListeners();
    }

    @Override
    public void setResponseTimeRange(ResponseTimeRange range) {
        adapterWrapper.setResponseTime(range != null ? getString(R.string.min_format, range) : "");
    }

    // Treats the address as not picked by the user and re-centres without the first-fix step; the
    // last known location is then animated to while keeping the zoom.
    public void onCurrentNavigation() {
        checkBookingAvailabilityPresenter.setAddressPicked(false);
        moveToCurrentLocation(false);
    }

    @Override
    public void movePickerToLocation(Double latitude, Double longitude) {
        coordinatesObservable.onNext(new LatLng2(latitude, longitude));
        mapEvents.mapReady()
                .subscribe(map -> map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), MAP_ZOOM, 0, 0))));
    }

    @Override
    public void moveToCurrentLocation(boolean animated) {
        followMarkerByBookerLocation = true;
        mHandler.removeCallbacks(stopFollowingBooker);

        if (animated) {
            firstFixSubscription.set(RxLocationHelperImpl.get()
                    .locationsWithMinInterval(propertiesProvider.getRequestCoordinatesMinDelay())
                    .first()
                    .subscribe(location -> moveGoogleMap(location, true, false), throwable -> RxErrors.handle()));
        }

        showBookerPositionTrack();

        RxLocationHelperImpl.get()
                .getLastKnownLocation()
                .first()
                .subscribe(location -> {
                    moveGoogleMap(location, !animated, !animated);
                    analyticsPresenter.logBookingPickupEvent("PickerGeo");
                }, throwable -> {
                    boolean locationEnabled = LocationUtils.isLocationEnabled(getBaseActivity());
                    if (!animated && !locationEnabled) {
                        ((PickupScreenActivity) getActivity()).showDialogFragment(new IDialogLocationHelper(getBaseActivity()).getDialogFragment());
                    } else {
                        moveGoogleMap(null, !animated, !animated);
                    }
                    RxErrors.handle();
                });
    }

    // A null location selects defaultLocation at zoom 9. Otherwise the camera targets the fix at
    // MAP_ZOOM, or at the current camera zoom when keepZoom is true. An instant move is skipped if
    // the map is not ready yet.
    private void moveGoogleMap(Location location, boolean animated, boolean keepZoom) {
        CameraUpdate update = location != null
                                      ? CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), keepZoom ? googleMap.getCameraPosition().zoom : MAP_ZOOM)
                                      : CameraUpdateFactory.newLatLngZoom(defaultLocation, DEFAULT_LOCATION_MAP_ZOOM);
        if (animated) {
            animateCamera(update);
        } else {
            if (googleMap != null) googleMap.moveCamera(update);
        }
    }

    // Returns true when the press only collapsed the service list, so the caller should not handle
    // it further.
    public boolean onBackPressed() {
        if (expanded) {
            collapseCars();
            return true;
        }

        return false;
    }

    @Override
    public void openAddressPick(Booking booking, boolean pickup) {
        startActivityForResult(AddressActivity.createIntent(getBaseActivity(), booking, null, NEXT_STOP_ORDER, pickup), pickup ? REQUEST_CODE_DROP : REQUEST_CODE_PICKUP);
        AnalyticsParams params = new AnalyticsParams();
        params.putString("type", pickup ? "PU" : "DO");
        AnalyticsLogger.logEvent("Screen_SetAddress", params.build());
        getBaseActivity().overridePendingTransition(R.anim.slide_up, R.anim.not_move);
    }

    @Override
    public void openBookingDetails(Booking booking, ResponseTimeRange responseTimeRange) {
        startActivityForResult(BookingDetailsActivity.newIntentForBooking(getActivity(), booking, true, responseTimeRange), REQUEST_CODE_BOOKING_DETAILS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICKUP_TIME:
                // Only an OK result carries the extras read here; missing int and boolean extras
                // default to 0 and false.
                if (resultCode == Activity.RESULT_OK)
                    pickupPresenter.onPickupTimeSet(data.getParcelableExtra("date"),
                            data.getIntExtra("hold_off", 0),
                            data.getBooleanExtra("linked", false),
                            data.getStringExtra("flight_number"),
                            data.getParcelableExtra("booking_stop"));
                break;

            case REQUEST_CODE_DROP:
                // Camera following stops first, so a later fix cannot pull the map away from the
                // chosen address. The place is then handed to the presenter and logged, with a
                // null address logged as an empty string.
                if (resultCode == Activity.RESULT_OK) {
                    stopLocationFollowing();
                    pickupPresenter.onDropSelected(data.getParcelableExtra("data"));
                    String address = ((Place) data.getParcelableExtra("data")).getAddressReference().getAddress();
                    AnalyticsParams params = new AnalyticsParams();
                    params.putString("address", org.apache.commons.lang3.StringUtils.defaultString(address));
                    AnalyticsLogger.logEvent("SetDO", params.build());

                    AnalyticsParams p = new AnalyticsParams();
                    p.putString("address", org.apache.commons.lang3.StringUtils.defaultString(address));
                    p.putString("type", "DO");
                    AnalyticsLogger.logEvent("setAddress", p.build());
                } else if (resultCode == Activity.RESULT_CANCELED)
                    createBookingService.onBookingCancelled();
                break;

            case REQUEST_CODE_PICKUP:
                if (resultCode == Activity.RESULT_OK) {
                    stopLocationFollowing();
                    // The address is marked as picked by the user before the presenter receives
                    // it.
                    checkBookingAvailabilityPresenter.setAddressPicked(true);
                    pickupPresenter.onAddressSelected(data.getParcelableExtra("data"));
                    String address = ((Place) data.getParcelableExtra("data")).getAddressReference().getAddress();

                    AnalyticsParams p = new AnalyticsParams();
                    p.putString("address", org.apache.commons.lang3.StringUtils.defaultString(address));
                    p.putString("type", "PU");
                    AnalyticsLogger.logEvent("setAddress", p.build());
                }

                break;

            case REQUEST_CODE_BOOKING_DETAILS:
                // On OK, the returned booking is opened by its remote id on a fresh task stack of
                // home, parent and details screens. A cancel cancels the booking in progress.
                if (resultCode == Activity.RESULT_CANCELED) {
                    createBookingService.onBookingCancelled();
                } else if (resultCode == Activity.RESULT_OK) {
                    Booking booking = data.getParcelableExtra("data");
                    FragmentActivity activity = getActivity();
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
                    stackBuilder.addNextIntent(navigationManager.getHomeIntent(activity));
                    stackBuilder.addNextIntent(navigationManager.getParentIntent(activity));
                    stackBuilder.addNextIntent(BookingDetailsActivity.newIntent(activity, booking.getRemoteId()));
                    stackBuilder.startActivities();
                }
                break;

            // Any result from this request cancels the booking in progress, whatever the result
            // code.
            case REQUEST_CODE_BOOKING_HISTORY:
                createBookingService.onBookingCancelled();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    // Only clears the follow flag; the device marker keeps updating.
    public void stopLocationFollowing() {
        followMarkerByBookerLocation = false;
    }

    private void showBookerPosition(Location location) {
        // The first fix creates a marker centred on the bitmap (anchor 0.5, 0.5); later fixes
        // animate the existing marker to the new position.
        if (bookerPosition == null) {
            Bitmap bitmap = AppUtils.loadBitmap(getContext(), R.drawable.map_pin_booker);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.anchor(0.5f, 0.5f);
            markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            bookerPosition = googleMap.addMarker(markerOptions);
        } else MarkerAnimator.animate(mHandler, bookerPosition, new LatLng(location.getLatitude(), location.getLongitude()),
                getResources().getInteger(R.integer.user_friendly_animation_duration));
    }

    private void showBookerPositionTrack() {
        // Every non-null fix updates the marker while the fragment is attached. The camera follows
        // only while followMarkerByBookerLocation is true and the fix lies farther than the
        // minimum distance from the last followed one. With a 50 m minimum, a fix 30 m away moves
        // only the marker, while one 80 m away also moves the camera. Following ends when
        // stopFollowingBooker runs after getFollowUserDuration.
        if (bookerPositionSubscription != null && !bookerPositionSubscription.isUnsubscribed())
            bookerPositionSubscription.unsubscribe();

        bookerPositionSubscription = RxLocationHelperImpl.get().locationsWithMinInterval(propertiesProvider.getRequestCoordinatesMinDelay())
                    .filter(location -> location != null)
                    .filter(location -> getActivity() != null)
                    .doOnNext(location -> showBookerPosition(location))
                    .filter(location -> followMarkerByBookerLocation)
                    .filter(location -> {
                        if (lastKnownLocation == null)
                            return true;
                        return lastKnownLocation.distanceTo(location) > propertiesProvider.getRequestCoordinatesMinDistance();
                    })
                    .subscribe(location -> {
                        lastKnownLocation = location;
                        moveGoogleMap(lastKnownLocation, true, true);
                    }, throwable -> RxErrors.handle());

        mHandler.postDelayed(stopFollowingBooker, propertiesProvider.getFollowUserDuration());
    }

    // Keeps the collapsed and expanded adapters on the same list and state. bind must run before
    // set, setProgress, setError or setResponseTime, since these pass the bound pagers to the
    // adapters.
    private static class ServiceAdapterWrapper {

        private ServicesAdapter smallAdapter;
        private ServicesAdapter expandedAdapter;
        private ViewPager carsViewCollapsed;
        private ViewPager carsViewExpanded;

        private ServiceAdapterWrapper(ServicesAdapter smallAdapter,
                ServicesAdapter expandedAdapter) {
            this.smallAdapter = smallAdapter;
            this.expandedAdapter = expandedAdapter;
        }

        public static ServiceAdapterWrapper create() {
            // The two adapters differ only in their delegate, which provides the collapsed or
            // expanded page layout.
            ServicesAdapter smallAdapter = new ServicesAdapter(new CollapsedServiceAdapterDelegate());
            ServicesAdapter expandedAdapter = new ServicesAdapter(new ExpandedServiceAdapterDelegate());
            return new ServiceAdapterWrapper(smallAdapter, expandedAdapter);
        }

        public ServiceAdapterWrapper bind(ViewPager carsViewCollapsed, ViewPager carsViewExpanded) {
            this.carsViewCollapsed = carsViewCollapsed;
            this.carsViewExpanded = carsViewExpanded;
            carsViewCollapsed.setAdapter(smallAdapter);
            carsViewExpanded.setAdapter(expandedAdapter);

            return this;
        }

        public ServiceAdapterWrapper setOnClickListener(OnViewPagerClickListener onClickListener) {
            smallAdapter.setOnClickListener(onClickListener);
            expandedAdapter.setOnClickListener(onClickListener);

            return this;
        }

        public void set(List<BookingService> services) {
            // Both pagers keep every page alive: with 4 services the offscreen limit is 4, so no
            // page is destroyed while swiping.
            smallAdapter.setData(services);
            expandedAdapter.setData(services);
            carsViewCollapsed.setOffscreenPageLimit(services.size());
            carsViewExpanded.setOffscreenPageLimit(services.size());
        }

        public void setProgress(boolean show) {
            smallAdapter.setProgress(show, carsViewCollapsed);
            expandedAdapter.setProgress(show, carsViewExpanded);
        }

        public void setError(boolean error) {
            smallAdapter.setError(error, carsViewCollapsed);
            expandedAdapter.setError(error, carsViewExpanded);
        }

        public void setActivePage(int position) {
            smallAdapter.setActivePage(position);
            expandedAdapter.setActivePage(position);
        }

        /**
         * Reads from the collapsed adapter, which holds the same list as the expanded one.
         */
        public BookingService getItem(int position) {
            return smallAdapter.getItem(position);
        }

        public void setResponseTime(String responseTime) {
            smallAdapter.setResponseTime(responseTime, carsViewCollapsed);
            expandedAdapter.setResponseTime(responseTime, carsViewExpanded);
        }
    }

    // Returns the presenter's current place, which may be null; setPickupTime checks for that.
    private Place getSelectedPlace() {
        return pickupPresenter.getPlace();
    }
}
