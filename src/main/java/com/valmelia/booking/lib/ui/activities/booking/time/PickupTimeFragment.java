/*
 * Displays the pickup-time screen and acts as the PickupTimeView, so the presenter decides which
 * rows are visible and what text they show. onCreate parses the arguments. onCreateView inflates
 * the layout, binds the views and their click streams, and adds a child SupportMapFragment when
 * the map is shown. onViewCreated initialises the presenter and subscribes to map readiness.
 * Flight details and extra time are picked in other activities started for result, and their
 * answers go back to the presenter. The final choice is handed to the host, which must be a
 * PickupTimeActivity because getActivity() is cast to it.
 */
package com.valmelia.booking.lib.ui.activities.booking.time;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.FlightStatus;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.booking.time.extratime.ExtraTimePickerActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.flightdetails.FlightDetailsActivity;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.TimePickerView;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.utils.AppUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;

import java.util.Calendar;
import java.util.Date;

import booking.maps.rx.MapEvents;
import ru.rambler.libs.swipe_layout.SwipeLayout;

public class PickupTimeFragment extends BaseFragment implements PickupTimeView {

    /**
     * The host activity uses this tag to find the restored fragment after recreation.
     */
    public static final String FRAGMENT_TAG = PickupTimeFragment.class.getName();

    private PickupTimeArguments arguments;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private MapEvents mapEvents;
    private ViewGroup mapContainer;
    private TextView addressText;
    private ViewGroup flightInformationContainer;
    private ViewGroup information;
    private TextView pickupTimeCaption;
    private TextView flightStatusText;
    private TextView flightNumberAndDateText;
    private TextView departureAirportText;
    private EditText extraTimeEdit;
    private Button pickupNowButton;
    private Button selectButton;
    private TimePickerView timePicker;
    private SwipeLayout swipeLayout;
    private ViewGroup addressContainer;
    private ImageButton linkSwitch;
    private LinearLayout linkToLandingLayout;
    private LinearLayout flightDetailsLayout;
    private LinearLayout currentPickupTimeLayout;
    private TextView currentPickupTimeText;
    private TextView pickupTimeNoteText;
    private TextView informationText;
    private FrameLayout timePickerLayout;

    /**
     * These injected dependencies are not used here directly; they are passed to the presenter in
     * onViewCreated.
     */
    @Inject
    WsClient wsClient;
    @Inject
    BookingPropertiesProvider propertiesProvider;
    @InjectPresenter
    PickupTimePresenter presenter;
    @Inject
    BookingDatabaseHelper database;

    public static PickupTimeFragment newInstance(Bundle arguments) {
        PickupTimeFragment fragment = new PickupTimeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The switch state is flipped locally first, then the presenter is told. The presenter may
     * switch it back through setLinkActivated(false) when flight check is unavailable.
     */
    private void toggleLinkSwitch() {
        linkSwitch.setActivated(!linkSwitch.isActivated());
        presenter.setLinkEnabled(linkSwitch.isActivated());
    }

    private void injectViews(View rootView) {
        mapContainer = rootView.findViewById(R.id.map_container);
        addressText = rootView.findViewById(R.id.address);
        pickupNowButton = rootView.findViewById(R.id.pickup_now);
        selectButton = rootView.findViewById(R.id.select);
        timePicker = rootView.findViewById(R.id.time_picker);
        swipeLayout = rootView.findViewById(R.id.swipe_layout);
        addressContainer = rootView.findViewById(R.id.address_container);
        flightInformationContainer = rootView.findViewById(R.id.flight_information_container);
        // The swipe layout and the address container are disabled, so the address panel is neither
        // swiped nor interacted with.
        swipeLayout.setSwipeEnabled(false);
        addressContainer.setEnabled(false);
        pickupTimeCaption = rootView.findViewById(R.id.pickup_time_caption);
        linkSwitch = rootView.findViewById(R.id.switch_link_to_landing);
        linkToLandingLayout = rootView.findViewById(R.id.layout_link_to_landing_time);
        flightDetailsLayout = rootView.findViewById(R.id.layout_flight_details);
        currentPickupTimeLayout = rootView.findViewById(R.id.layout_current_pickup_time);
        timePickerLayout = rootView.findViewById(R.id.layout_time_picker);
        flightNumberAndDateText = rootView.findViewById(R.id.text_flight_number_and_date);
        extraTimeEdit = rootView.findViewById(R.id.edit_extra_time_after_landing);
        currentPickupTimeText = rootView.findViewById(R.id.text_current_pickup_time);
        pickupTimeNoteText = rootView.findViewById(R.id.pickup_time_note);
        departureAirportText = rootView.findViewById(R.id.departure_airport);
        flightStatusText = rootView.findViewById(R.id.flight_status);
        information = rootView.findViewById(R.id.information_container);
        informationText = information.findViewById(R.id.information);
        bottomView = rootView.findViewById(R.id.pickup_time_screen);

        // Each click stream goes through ClickTransformers.throttleClicks before reaching the
        // presenter, so rapid repeated taps are throttled rather than each starting an action.
        RxView.clicks(flightInformationContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onLinkToPickup());

        RxView.clicks(extraTimeEdit)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onExtraTimeClicked());

        // Select sends the time picker's current value to prebook, while Pickup Now below reaches
        // prebook with null through onPrebookClicked.
        RxView.clicks(selectButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.prebook(timePicker.get()));

        RxView.clicks(pickupNowButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onPrebookClicked());

        // Both the whole row and the switch itself toggle the link, and both go through the same
        // toggleLinkSwitch path.
        RxView.clicks(linkToLandingLayout)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> toggleLinkSwitch());

        RxView.clicks(linkSwitch)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> toggleLinkSwitch());
    }

    @Override
    public void openExtraTimePicker(int holdOffTimeMinutes) {
        // Request code 2 is the one onActivityResult maps to the extra-time result.
        startActivityForResult(ExtraTimePickerActivity.newIntent(getBaseActivity(), holdOffTimeMinutes), 2);
    }

    @Override
    public void setExtraTimeVisible(boolean visible) {
        extraTimeEdit.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLinkToLandingVisible(boolean visible) {
        linkToLandingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showCurrentPickupTime(String pickupTime) {
        currentPickupTimeLayout.setVisibility(View.VISIBLE);
        currentPickupTimeText.setText(pickupTime);
    }

    @Override
    public void hideCurrentPickupTime() {
        currentPickupTimeLayout.setVisibility(View.GONE);
    }

    @Override
    public void setPickupNowVisible(boolean visible) {
        pickupNowButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelectEnabled(boolean enabled) {
        selectButton.setEnabled(enabled);
    }

    @Override
    public void setFlightStatus(String flightStatus) {
        flightStatusText.setText(flightStatus);
    }

    @Override
    public void setFlightNumberAndDate(String flightNumberAndDate) {
        flightNumberAndDateText.setText(flightNumberAndDate);
    }

    @Override
    public void showDepartureAirport(String airport) {
        departureAirportText.setVisibility(View.VISIBLE);
        // The airport name is inserted into the from_departure_airport string resource rather than
        // shown raw.
        departureAirportText.setText(getString(R.string.from_departure_airport, airport));
    }

    @Override
    public void openFlightDetails(BookingStop bookingStop, Date flightDate) {
        startActivityForResult(FlightDetailsActivity.newIntent(getBaseActivity(), bookingStop, flightDate), 1);
    }

    @Override
    public void showInformation(String informationMessage) {
        informationText.setText(informationMessage);
        ViewVisibilityUtils.setVisible(information, true);
    }

    @Override
    public void showAddress(String address, double latitude, double longitude) {
        addressText.setText(address);
        // A marker and camera move need the map, which is only set in onMapReady. Until then just
        // the text is updated; onMapReady calls refreshAddress so the marker is drawn once the map
        // exists. The zoom level is 14.
        if (googleMap != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            Bitmap bitmap = AppUtils.drawableToBitmap(getResources().getDrawable(R.drawable.map_pin_small));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            googleMap.addMarker(markerOptions);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0F));
        }
    }

    @Override
    public void showFlightDetails() {
        // The linked state swaps the time picker and its note for the flight details block.
        flightDetailsLayout.setVisibility(View.VISIBLE);
        timePickerLayout.setVisibility(View.GONE);
        pickupTimeNoteText.setVisibility(View.GONE);
    }

    @Override
    public void setLinkActivated(boolean activated) {
        // The switch state and the layout are kept in step: activated shows flight details,
        // otherwise the picker layout returns.
        linkSwitch.setActivated(activated);
        if (activated) {
            showFlightDetails();
        } else {
            showUnlinkedState();
        }
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void setTimePickerRange(Calendar selected, Calendar min, Calendar max) {
        TimePickerView picker = this.timePicker;
        // The selected time is set first; the min and max bounds only take effect when apply()
        // runs at the end of the chain.
        picker.setSelectedTime(selected);
        picker.setMinTime(min).setMaxTime(max).apply();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from openFlightDetails and 2 from openExtraTimePicker. Results
        // other than RESULT_OK are ignored, and any other code goes to the superclass.
        switch (requestCode) {
            case 1: // flight details
                if (resultCode == Activity.RESULT_OK) {
                    // These extra keys must match what the flight details screen puts in its
                    // result; a missing delay is read as 0.
                    presenter.onFlightInfoSelected((Date) data.getSerializableExtra("date"),
                            data.getStringExtra("flight_number"),
                            (FlightStatus) data.getSerializableExtra("flightStatus"),
                            data.getParcelableExtra("address"),
                            data.getStringExtra("departureAirport"),
                            data.getIntExtra("flightDelay", 0));
                }
                break;
            case 2: // extra time after landing
                if (resultCode == Activity.RESULT_OK) {
                    // A missing "minutes" extra becomes 0, which is a valid hold-off and not the
                    // unset value -1.
                    presenter.onExtraTimeSelected(data.getIntExtra("minutes", 0));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are parsed once here so that onCreateView and onViewCreated both see them.
        arguments = new PickupTimeArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_pickup_time, container, false);
        injectViews(rootView);
        if (arguments.isMapShown()) {
            // As in the host activity, the child map fragment is created only on a fresh start and
            // otherwise looked up by its class-name tag, which prevents duplicate maps.
            if (savedInstanceState == null) {
                mapFragment = SupportMapFragment.newInstance();
                FragmentTransaction mapTransaction = getChildFragmentManager().beginTransaction();
                mapTransaction.add(R.id.map_container, mapFragment, SupportMapFragment.class.getName());
                mapTransaction.commitNow();
            } else {
                mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(SupportMapFragment.class.getName());
            }
            // MapEvents wraps the map fragment; its mapReady stream is subscribed in
            // onViewCreated.
            mapEvents = new MapEvents(mapFragment);
        } else {
            // Without a map, the map area, the swipe layout and its caption are all removed from
            // the layout.
            mapContainer.setVisibility(View.GONE);
            swipeLayout.setVisibility(View.GONE);
            pickupTimeCaption.setVisibility(View.GONE);
        }

        return rootView;
    }

    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The map gets a top padding and has all gestures turned off, so it serves as a fixed
        // preview. refreshAddress then redraws the address, now with a marker.
        googleMap.setPadding(0, (int) getResources().getDimension(R.dimen.small_map_top_padding), 0, 0);
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        presenter.refreshAddress();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter receives the injected services, the parsed arguments and the
        // showExtraTimePicker flag. That flag decides whether a default hold-off is applied
        // without asking the user.
        presenter.init(wsClient, arguments, propertiesProvider, database, getResources().getBoolean(R.bool.showExtraTimePicker));

        if (arguments.isMapShown()) {
            // onAddressMerged shows the address text at once, and the marker follows when the map
            // reports ready.
            mapEvents.mapReady().subscribe(this::onMapReady);
            presenter.onAddressMerged();
        }
    }

    @Override
    public void setFlightStatusVisible(boolean visible) {
        flightStatusText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showError(BookingException e) {
        showErrorDialog(e, false);
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }

    @Override
    public void showErrorDialog(BookingException error, boolean allowIgnore) {
        // With allowIgnore, a Continue button with id 0 is added. Choosing it calls
        // confirmSelection, which returns the booking date stored by the last prebook. The
        // presenter passes allowIgnore as the inverse of the response's block-booking flag.
        DialogOptions dialogOptions = DialogOptions.create().setException(error);
        if (allowIgnore) {
            dialogOptions.addButton(new ButtonItem(getString(R.string.action_continue), 0));
        }
        ((PickupTimeActivity) getActivity()).showDialogFragment(CommunicationErrorDialog.newInstance(dialogOptions, (btnId) -> {
            if (btnId == 0) {
                presenter.confirmSelection();
            }
        }));
    }

    @Override
    public void showUnlinkedState() {
        // The unlinked state hides every flight-only view, including the status and departure
        // airport set while linked.
        flightDetailsLayout.setVisibility(View.GONE);
        timePickerLayout.setVisibility(View.VISIBLE);
        pickupTimeNoteText.setVisibility(View.VISIBLE);
        flightStatusText.setVisibility(View.GONE);
        departureAirportText.setVisibility(View.GONE);
    }

    @Override
    public void returnToBooking(BookingDate date, int holdOffTime, boolean linkEnabled, String flightNumber, BookingStop bookingStop, String departureAirport) {
        ((PickupTimeActivity) getActivity()).returnResult(date, holdOffTime, linkEnabled, flightNumber, bookingStop, departureAirport);
    }

    @Override
    public void setExtraTimeText(String extraTimeText) {
        extraTimeEdit.setText(extraTimeText);
    }
}
