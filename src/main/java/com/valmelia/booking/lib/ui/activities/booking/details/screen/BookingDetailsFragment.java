/*
 * Shows the details of one booking as an Android fragment. An injected presenter drives it through
 * the many setter methods of BookingDetailsView, and user actions go back to that presenter. The
 * booking id enters through newInstance's arguments. onCreateView binds every view in initViews
 * and creates the map wrapper, and onViewCreated then initializes the helpers, attaches this view
 * and asks the presenter to load the booking. Map drawing waits through mapReady() until both the
 * GoogleMap and the map's layout are available. Dialogs are child fragments that are re-bound to
 * their listeners after restore, and child activity results return to the presenter.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.log.Logger;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.MapPoint;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.ProgressView;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingMapHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.ReferenceListAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.StopListAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.confirm.FullScreenTextActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RateActivity;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingHelper;
import com.valmelia.booking.lib.ui.activities.booking.rating.RatingView;
import com.valmelia.booking.lib.ui.activities.booking.receipt.ReceiptActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.dialogs.BookingOptionsDialog;
import com.valmelia.booking.lib.ui.dialogs.EditTimeDialog;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.OnBookingOptionClickedListener;
import com.valmelia.booking.lib.ui.view.BookingNotes;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.PromoView;
import com.valmelia.booking.lib.ui.view.RouteMapDrawer;
import com.valmelia.booking.lib.utils.AppBarLayoutHelper;
import com.valmelia.booking.lib.utils.TextEllipsisUtils;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.LinkTouchMovementMethod;
import com.valmelia.booking.lib.utils.LinkifyUtils;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.views.ViewExtensionsKt;
import com.valmelia.booking.lib.utils.common.ConfigurationProvider;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;
import com.valmelia.booking.lib.utils.broadcast.ReceiveUpdates;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import app.booking.core.common.ServerSettings;
import com.valmelia.booking.lib.R;
import app.booking.lib.core.NavigationManager;
import app.booking.lib.core.ui.base.BaseFragment;

import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import rx.Observable;
import rx.subjects.BehaviorSubject;

@ReceiveUpdates("com.magenta.booking.android.extra.bookings_updated")
public class BookingDetailsFragment extends BaseFragment implements BookingDetailsView, RatingView, BookingDetailsCallbacks, ProgressView, OnBookingOptionClickedListener {
    /**
     * Tag under which the map child fragment is added on first creation and found again after
     * recreation and in onMapReady.
     */
    private static final String MAP_FRAGMENT_TAG = SupportMapFragment.class.getName();
    /**
     * Pixel sizes for the custom map marker, converted from dp once when the class loads. The
     * bitmap is 51x60 dp and holds a large number with a small label beneath it.
     */
    private static final int BITMAP_WIDTH = KeyboardUtils.dpToPx(51.0F);
    private static final int BITMAP_HEIGHT = KeyboardUtils.dpToPx(60.0F);
    private static final int TEXT_SIZE_LARGE = KeyboardUtils.dpToPx(24.0F);
    private static final int TEXT_SIZE_SMALL = KeyboardUtils.dpToPx(10.0F);
    private static final int TEXT_SIZE_MEDIUM = KeyboardUtils.dpToPx(15.0F);
    /**
     * Y baselines of the two text lines in the marker bitmap. The large text sits at 26 dp and the
     * small label at 38 dp from the top.
     */
    private static final int BASELINE_TOP = KeyboardUtils.dpToPx(26.0F);
    private static final int BASELINE_BOTTOM = KeyboardUtils.dpToPx(38.0F);

    private TextView loyaltyCardAmount;
    private TextView fareAmount;
    private View topDetailsDivider;
    private TextView loyaltyCardAmountSmall;
    private ViewGroup addExtrasContainer;
    private TextView extrasText;
    private RecyclerView referencesList;
    private ViewGroup readyContainer;
    private ViewGroup readyIndicator;
    private ViewGroup bookerContainer;
    private ViewGroup flightInfoContainer;
    private TextView cardInformationText;
    /**
     * Whether the card-information overlay is currently shown, so animateCardInformation starts a
     * fade only when the state actually changes rather than on every scroll offset.
     */
    private boolean overlayShown = true;
    private TextView textOrLabel;

    private TextView flightTime;
    private TextView flightExtraTime;
    private ViewGroup serviceContainer;
    private Button shareTrackingButton;
    private View callUsDivider;
    private ViewGroup passengersContainer;
    private ViewGroup passportContainer;
    private ViewGroup regularPickupTimeContainer;
    private TextView pickupLocationText;
    private TextView flightInformation;
    private ImageView pickupTimeIcon;
    /**
     * propertiesProvider and the other injected collaborators are handed over in onViewCreated,
     * which passes them into mapHelper.init, presenter.init and ratingHelper.init.
     */
    @Inject
    BookingPropertiesProvider propertiesProvider;
    private ViewGroup paymentDetailsContainer;
    private TextView passengers;
    private TextView paymentMethod;
    private ImageView paymentMethodIcon;
    private ImageView cardProviderIcon;
    private Button cancelButton;
    private ViewGroup pickupLocationContainer;
    private ViewGroup addNoteContainer;
    private View bookingNoteView;
    private View driverSearchProgress;
    private Button readyButton;


    private TextView flightExtraDeparture;
    private TextView flightExtraStatus;
    private MaterialRatingBar ratingBar;
    private View shareTrackingDivider;
    private ViewGroup passengerContainer;
    private TextView serviceName;
    private TextView serviceDescription;
    private ViewGroup pickupTimeContainer;
    /**
     * The adapters are created once in initViews. The presenter replaces their contents later
     * through setReferences and setStops.
     */
    private ReferenceListAdapter referenceAdapter;
    private ViewGroup fareAndLoyaltyContainer;
    /**
     * Couples the payment text with its icon and error icon, so switching between ERROR and NORMAL
     * state updates them together.
     */
    private FieldManager paymentMethodField;
    private ViewGroup referencesContainer;
    private TextView priceLabel;
    private ImageView driverPhoto;
    private Button callUsButton;
    private View rateDivider;
    private ViewGroup finalPriceLayout;
    private TextView priceWithoutDiscount;
    /**
     * Manages the passport field's empty and error icons. setPassportNumber clears its empty flag
     * and setPassportHint sets it.
     */
    private FieldManager passportFieldManager;
    private View driverPhotoPadding;
    private TextView bookerMail;
    private TextView confirmationNote;
    private ImageView methodOfPaymentError;
    private ImageView expandedImage;
    private RecyclerView stopsList;
    private View passportErrorIcon;
    private View passportEmptyIcon;
    private TextView pickupTime;
    private TextView passportText;
    private TextView finalPrice;
    private ViewGroup addStopOrNotesLayout;
    private TextView bookingStatus;
    private TextView readMoreText;
    private ViewGroup loyaltyCardContainer;
    private Button rateJourneyButton;
    private TextView cancelledStatus;
    private TextView addStopText;
    private BookingNotes notesView;
    private StopListAdapter stopAdapter;
    private TextView moreVehiclesNote;
    private TextView passengersHeader;
    private TextView bookerPhone;
    private View cardInformation;
    private TextView driverName;
    private TextView bookerName;
    private TextView addExtrasText;
    private View cancelDivider;
    private ViewGroup paymentContainer;
    private TextView registrationNumber;
    private TextView vehicleName;
    private TextView addNoteText;
    private PromoView promoView;

    /**
     * Only used by openMainScreen to build the intent for the main screen.
     */
    @Inject
    private NavigationManager navigationManager;

    @Inject
    private ServerSettings serverSettings;

    @Inject
    LoginManager loginManager;

    @Inject
    WsClient wsClient;

    @Inject
    SyncProcessor syncProcessor;

    @Inject
    BookingDatabaseHelper database;

    @Inject
    RatingHelper ratingHelper;

    @Inject
    RouteMapDrawer routeMap;


    /**
     * Can be null if the host activity has no support action bar, so every use is guarded.
     */
    private ActionBar actionBar;
    private AppBarLayout appBarLayout;

    /**
     * Whether the driver photo is currently at full size. It gives animateDriverPhoto a two-state
     * switch around the 80% collapse threshold.
     */
    private boolean headerShown = true;
    /**
     * Total scroll range of the app bar in pixels, used as the denominator of the collapse
     * percentage.
     */
    private int scrollRange;

    /**
     * Markers added by the last route draw. clearRouteOverlays removes each one from the map
     * before a pin or point is shown.
     */
    private List<Marker> routeMarkers = new ArrayList<>();

    /**
     * Signals that the map fragment's view has been laid out. Because it is a BehaviorSubject, a
     * mapReady() subscriber that arrives later still receives the last signal at once.
     */
    private BehaviorSubject<Void> viewReady = BehaviorSubject.create();
    /**
     * Animates the driver photo between its thumbnail and the full-size expandedImage.
     * onBackPressed collapses it before anything else.
     */
    private PhotoExpander photoExpander;
    private booking.maps.rx.MapEvents mapWrapper;

    @Inject
    BookingDetailsPresenter presenter;
    @Inject
    BookingMapHelper mapHelper;

    /**
     * Button ids come from showCancelDialog: 0 is "cancel booking" and 1 is "keep booking". Only 0
     * reaches the presenter, and any other state just closes the dialog without effect here.
     */
    private CommunicationErrorDialog.Listener cancelListener = state -> {
        if (state == 0) {
            presenter.onCancelBookingConfirmed();
        }
    };

    /**
     * Ids from showNoDriversDialog: 0 retries the driver search and 1 cancels. Other states are
     * ignored.
     */
    private CommunicationErrorDialog.Listener noDriversListener = state -> {
        switch (state) {
            case 0:
                presenter.onTryAgainClicked();
                break;
            case 1:
                presenter.onNoDriversCancelClicked();
                break;
        }
    };

    /**
     * Ids from showSureCancelDialog: 0 is "yes" and the only state that confirms.
     */
    private CommunicationErrorDialog.Listener sureCancelListener = state -> {
        if (state == 0) {
            presenter.onSureCancelConfirmed();
        }
    };

    /**
     * percentage is how far the app bar has collapsed, from 0 to 100. Crossing 80 hides the photo,
     * the search progress and the padding. Dropping back below 80 shows them again, and
     * headerShown keeps each animation from restarting on every offset callback.
     */
    private void animateDriverPhoto(int percentage) {

        if (percentage >= 80 && headerShown) {
            headerShown = false;
            driverPhoto.animate().scaleY(0).scaleX(0).setDuration(200).withEndAction(() -> driverPhoto.setVisibility(View.GONE)).start();
            // Runs without start(), since a ViewPropertyAnimator starts itself on the next frame.
            driverSearchProgress.animate().scaleX(0).scaleY(0).setDuration(200);
            driverPhotoPadding.animate().scaleY(0).setDuration(200).start();
        }

        if (percentage < 80 && !headerShown) {
            headerShown = true;
            // The view becomes VISIBLE before it scales up, because the hide path set it to GONE
            // when its scale-down ended.
            driverPhoto.animate().scaleY(1).scaleX(1).withStartAction(() -> driverPhoto.setVisibility(View.VISIBLE)).start();
            driverSearchProgress.animate().scaleX(1).scaleY(1);
            driverPhotoPadding.animate().scaleY(1).start();
        }
    }

    /**
     * The overlay fades out as soon as the app bar moves at all (percentage above 0) and fades
     * back only when it is fully expanded (exactly 0). After fading it is also scaled to 0, and it
     * is scaled back to 1 before the fade-in starts.
     */
    private void animateCardInformation(int percentage) {
        if (percentage > 0 && overlayShown) {
            overlayShown = false;
            cardInformation.animate().alpha(0f).setDuration(200).withEndAction(() -> cardInformation.animate().scaleY(0).scaleX(0).setDuration(0)).start();
        }

        if (percentage == 0 && !overlayShown) {
            overlayShown = true;
            cardInformation.animate().alpha(1f).setDuration(200).withStartAction(() -> cardInformation.animate().scaleX(1).scaleY(1).setDuration(0)).start();
        }

    }

    /**
     * Clears the list too, so markers that were already removed are not removed again on the next
     * call.
     */
    private void clearRouteOverlays() {
        for (Marker marker : routeMarkers) {
            marker.remove();
        }
        routeMarkers.clear();
    }

    /**
     * Tints all image views tagged "icon" inside the container
     */
    private void tintIcons(ViewGroup container) {
        // Every view tagged "icon" must be an ImageView or the cast fails. SRC_IN replaces each
        // icon's colour while keeping its alpha shape.
        for (View v : KeyboardUtils.findViewsWithTag(container, "icon")) {
            ((ImageView) v).setColorFilter(androidx.core.content.ContextCompat.getColor(getContext(), R.color.brownish_grey), PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * combineLatest emits only after both sources have emitted. It emits again on every later
     * layout signal, so callers take first() to draw once per request.
     */
    private Observable<GoogleMap> mapReady() {
        //Emits the map only after the map layout has been laid out, so that its size is known
        return Observable.combineLatest(mapWrapper.mapReady(), viewReady, (googleMap, ignored) -> googleMap);
    }

    /**
     * Builds the pickup marker image: the background drawable is drawn at the origin, then two
     * centred lines of text. The colour resolved from backgroundColorResId becomes the paint
     * colour for both lines.
     */
    private Bitmap createMarkerBitmap(String largeText, String smallText, int backgroundDrawableResId, int backgroundColorResId) {
        Bitmap bmp = Bitmap.createBitmap(BITMAP_WIDTH, BITMAP_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        //Draw background drawable
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), backgroundColorResId));
        canvas.drawBitmap(KeyboardUtils.loadBitmap(getContext(), backgroundDrawableResId), 0, 0, paint);

        paint.setTextSize(TEXT_SIZE_LARGE);
        paint.setTypeface(TypefaceUtils.load(getBaseActivity().getAssets(), "fonts/realist_medium.otf"));
        paint.setTextAlign(Paint.Align.CENTER);
        // Three or more characters no longer fit at the large size. For example "5" is drawn at 24
        // dp while "120" drops to 15 dp.
        if (largeText.length() >= 3) {
            paint.setTextSize(TEXT_SIZE_MEDIUM);
        }
        //Draw main text
        canvas.drawText(largeText, BITMAP_WIDTH / 2, BASELINE_TOP, paint);

        //Draw label text
        paint.setTextSize(TEXT_SIZE_SMALL);
        // The label is always upper-cased and uses the 10 dp size, whatever size the main text
        // got.
        canvas.drawText(smallText.toUpperCase(), BITMAP_WIDTH / 2, BASELINE_BOTTOM, paint);

        return bmp;
    }

    /**
     * Binds every view field, wires the toolbar and app bar scroll effects, attaches or restores
     * the map fragment and subscribes button clicks to the presenter. It runs from onCreateView,
     * so all of this exists before onViewCreated uses mapWrapper and the presenter.
     */
    private void initViews(View rootView, Bundle savedInstanceState) {

        View container = rootView.findViewById(R.id.container);

        stopsList = rootView.findViewById(R.id.stops);
        // Disabling nested scrolling lets the stop list scroll with the page's outer scroll
        // container instead of on its own.
        stopsList.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        stopsList.setLayoutManager(layoutManager);

        stopAdapter = new StopListAdapter(false);
        stopsList.setAdapter(stopAdapter);

        referencesList = rootView.findViewById(R.id.references);
        referencesList.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        referenceAdapter = new ReferenceListAdapter(false);
        referencesList.setAdapter(referenceAdapter);

        promoView = rootView.findViewById(R.id.promo_view);
        passengerContainer = rootView.findViewById(R.id.passenger_container);
        serviceContainer = rootView.findViewById(R.id.booking_service_container);
        bookerContainer = rootView.findViewById(R.id.booker_container);
        paymentContainer = rootView.findViewById(R.id.method_of_payment_container);
        methodOfPaymentError = rootView.findViewById(R.id.ic_method_of_payment_error);
        paymentDetailsContainer = rootView.findViewById(R.id.container_payment_details);
        regularPickupTimeContainer = rootView.findViewById(R.id.regular_pickup_time_container);
        pickupTimeContainer = rootView.findViewById(R.id.pickup_time_container);
        flightTime = rootView.findViewById(R.id.flight_time);
        addExtrasContainer = rootView.findViewById(R.id.add_extras);
        extrasText = rootView.findViewById(R.id.booking_extras);
        moreVehiclesNote = rootView.findViewById(R.id.booking_more_vehicles_note);
        // This text comes from the runtime configuration rather than from the layout, so it can
        // differ from the bundled string resources.
        moreVehiclesNote.setText(ConfigurationProvider.getInstance().getConfiguration().getString(R.string.booking_more_vehicles_note));
        addNoteContainer = rootView.findViewById(R.id.container_add_note);
        addStopText = rootView.findViewById(R.id.add_stop);
        addNoteText = rootView.findViewById(R.id.add_note);
        textOrLabel = rootView.findViewById(R.id.text_or_label);
        notesView = rootView.findViewById(R.id.container_booking_notes);
        flightInfoContainer = rootView.findViewById(R.id.flight_information_container);
        referencesContainer = rootView.findViewById(R.id.references_container);
        flightInformation = rootView.findViewById(R.id.flight_information);
        flightExtraTime = rootView.findViewById(R.id.flight_extra_time);
        pickupTime = rootView.findViewById(R.id.pickup_time);
        pickupTimeIcon = rootView.findViewById(R.id.ic_pickup_time);
        passengers = rootView.findViewById(R.id.passengers);
        finalPriceLayout = rootView.findViewById(R.id.layout_final_price);
        paymentMethod = rootView.findViewById(R.id.method_of_payment);
        paymentMethodIcon = rootView.findViewById(R.id.ic_method_of_payment);
        cardProviderIcon = rootView.findViewById(R.id.credit_card_provider);
        addExtrasText = rootView.findViewById(R.id.add_extras_text);
        addStopOrNotesLayout = rootView.findViewById(R.id.layout_add_stop_or_notes);
        serviceName = rootView.findViewById(R.id.booking_service_name);
        serviceDescription = rootView.findViewById(R.id.booking_service_description);
        bookerName = rootView.findViewById(R.id.booker_name);
        bookerPhone = rootView.findViewById(R.id.booker_phone);
        bookerMail = rootView.findViewById(R.id.booker_mail);
        confirmationNote = rootView.findViewById(R.id.confirmation_note);

        // Forces the top padding of the note to 0 while keeping its left, right and bottom padding
        // from the layout.
        confirmationNote.setPadding(confirmationNote.getPaddingLeft(), KeyboardUtils.dpToPx(0.0F), confirmationNote.getPaddingRight(), confirmationNote.getPaddingBottom());

        // setConfirmationNote later replaces this with LinkTouchMovementMethod.
        confirmationNote.setMovementMethod(LinkMovementMethod.getInstance());

        passengersContainer = rootView.findViewById(R.id.booking_passengers_container);
        shareTrackingButton = rootView.findViewById(R.id.button_share_tracking);
        callUsButton = rootView.findViewById(R.id.button_call_us);
        cancelButton = rootView.findViewById(R.id.button_cancel);
        rateJourneyButton = rootView.findViewById(R.id.button_rate_journey);
        priceLabel = rootView.findViewById(R.id.label_price);
        bookingNoteView = rootView.findViewById(R.id.booking_note);
        driverPhoto = rootView.findViewById(R.id.image_driver_photo);
        cardInformation = rootView.findViewById(R.id.card_information);
        cardInformationText = rootView.findViewById(R.id.text_card_information);
        expandedImage = rootView.findViewById(R.id.expanded_image);
        driverName = rootView.findViewById(R.id.text_driver_name);
        vehicleName = rootView.findViewById(R.id.text_name_vehicle);
        registrationNumber = rootView.findViewById(R.id.text_reg_number_vehicle);
        ratingBar = rootView.findViewById(R.id.rating_bar);
        finalPrice = rootView.findViewById(R.id.text_final_price);
        // The payment field starts not empty and uses the payment icon as its empty indicator and
        // the error image for ERROR state.
        paymentMethodField = FieldManager.create(paymentMethod, false, paymentMethodIcon, methodOfPaymentError);
        priceWithoutDiscount = rootView.findViewById(R.id.text_final_price_without_discount);
        loyaltyCardContainer = rootView.findViewById(R.id.container_loyalty_card_filled);
        fareAndLoyaltyContainer = rootView.findViewById(R.id.container_fare_and_loyalty);
        loyaltyCardAmount = rootView.findViewById(R.id.text_loyalty_card_amount);
        fareAmount = rootView.findViewById(R.id.text_fare_amount);
        loyaltyCardAmountSmall = rootView.findViewById(R.id.text_loyalty_card_amount_small);
        bookingStatus = rootView.findViewById(R.id.text_booking_status);
        cancelledStatus = rootView.findViewById(R.id.text_status_cancelled);
        driverPhotoPadding = rootView.findViewById(R.id.driver_photo_padding);
        topDetailsDivider = rootView.findViewById(R.id.divider_top_details);
        // Clearing the tags on these five dividers keeps them out of setDividersVisible, which
        // toggles views by tag. Their visibility is then left to the layout and their own setters,
        // such as setRateVisible.
        topDetailsDivider.setTag(null);
        rateDivider = rootView.findViewById(R.id.divider_rate);
        rateDivider.setTag(null);
        cancelDivider = rootView.findViewById(R.id.divider_cancel);
        cancelDivider.setTag(null);
        shareTrackingDivider = rootView.findViewById(R.id.divider_share_tracking);
        shareTrackingDivider.setTag(null);
        callUsDivider = rootView.findViewById(R.id.divider_call_us);
        callUsDivider.setTag(null);
        passportContainer = rootView.findViewById(R.id.booker_passport_container);
        passportText = rootView.findViewById(R.id.text_passport);
        passportErrorIcon = rootView.findViewById(R.id.icon_passport_error);
        passportEmptyIcon = rootView.findViewById(R.id.icon_passport_empty);
        passportFieldManager = FieldManager.create(passportText, false, passportEmptyIcon, passportErrorIcon);
        passengersHeader = rootView.findViewById(R.id.header_passengers_and_extras);
        flightExtraDeparture = rootView.findViewById(R.id.flight_extra_departure);
        flightExtraStatus = rootView.findViewById(R.id.flight_extra_status);
        pickupLocationContainer = rootView.findViewById(R.id.container_pickup_location);
        pickupLocationText = rootView.findViewById(R.id.text_pickup_location);
        readMoreText = rootView.findViewById(R.id.text_read_more);
        driverSearchProgress = rootView.findViewById(R.id.driver_search_progress);
        readyContainer = rootView.findViewById(R.id.container_ready);
        readyIndicator = rootView.findViewById(R.id.indicator_ready);
        readyButton = rootView.findViewById(R.id.button_ready);

        toolbar = (EchoToolbar) rootView.findViewById(R.id.toolbar);
        bottomView = rootView.findViewById(R.id.booking_layout);

        // The toolbar widget becomes the activity's support action bar, which is what makes the
        // options menu and the up button appear on it.
        getBaseActivity().setSupportActionBar(toolbar.getToolbar());
        actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        setupCollapsingToolbar(rootView);

        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        // When fully collapsed the toolbar gets a solid white background. In any other state it
        // uses the gradient drawable so the map behind stays visible.
        AppBarLayoutHelper.from(appBarLayout).addStateListener(state -> {
            if (state == AppBarLayoutHelper.StateListener.State.COLLAPSED) {
                toolbar.setBackgroundColor(Color.WHITE);
            } else {
                toolbar.setBackground(androidx.core.content.ContextCompat.getDrawable(appBarLayout.getContext(), R.drawable.toolbar_gradient_background));
            }
        });

        // The sum of toolbar and status-bar heights pushes the card below both bars. It is the
        // same sum used as the collapsed minimum height in setupCollapsingToolbar.
        int margin = getResources().getDimensionPixelSize(R.dimen.toolbar_height) + getResources().getDimensionPixelSize(R.dimen.statusbar_height);
        CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams) cardInformation.getLayoutParams();

        params.setMargins(params.leftMargin, margin, params.rightMargin, params.bottomMargin);
        cardInformation.setLayoutParams(params);

        // i is the app bar's vertical offset, 0 when expanded and negative while collapsing. For
        // example, with a range of 400 and i = -320 the percent is 320*100/400 = 80, which hides
        // the driver photo and the card overlay.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> {
            // Before the first layout the total range may still read 0, so it is read again on the
            // first callback while it is still 0.
            if (scrollRange == 0) {
                scrollRange = appBarLayout.getTotalScrollRange();
            }

            int percent = Math.abs(i) * 100 / scrollRange;
            animateCardInformation(percent);
            animateDriverPhoto(percent);
        });

        scrollRange = appBarLayout.getTotalScrollRange();

        photoExpander = new PhotoExpander(container);

        SupportMapFragment mapFragment;

        // On first creation the map fragment is added with commitNow so it is attached before
        // MapEvents wraps it. After recreation the child FragmentManager has already restored it,
        // so it is found by tag instead of added twice.
        if (savedInstanceState == null) {
            mapFragment = SupportMapFragment.newInstance();

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.map_container, mapFragment, MAP_FRAGMENT_TAG);
            transaction.commitNow();
        } else {
            mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        }

        mapWrapper = new booking.maps.rx.MapEvents(mapFragment);

        // Each button's clicks are throttled, so fast repeated taps do not start the same
        // presenter action several times.
        RxView.clicks(shareTrackingButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onShareTrackingClicked());

        RxView.clicks(callUsButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onCallUsClicked());

        RxView.clicks(cancelButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onCancelClicked());

        RxView.clicks(rateJourneyButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onRateJourneyClicked());

        // This expands the photo in place. setDriverPhoto later sets its own click listener on
        // driverPhoto, which replaces this one and opens DriverPhotoDialog instead.
        RxView.clicks(driverPhoto)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> photoExpander.expand(driverPhoto, expandedImage));

        RxView.clicks(readyButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> presenter.onReadyClicked());

        RxView.clicks(pickupLocationContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(view -> mapHelper.onPickupLocationClicked());
    }

    /**
     * Unlike clearRouteOverlays, this clears whatever routeMap has drawn rather than the markers
     * kept in routeMarkers.
     */
    private void resetRoute() {
        routeMap.clear();
    }


    /**
     * The id stored under "arg_booking_id" is read back in onViewCreated and passed to
     * presenter.loadBooking.
     */
    public static BookingDetailsFragment newInstance(long bookingId) {
        Bundle b = new Bundle();
        b.putLong("arg_booking_id", bookingId);

        BookingDetailsFragment fragment = new BookingDetailsFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Making the minimum height equal to status bar plus toolbar keeps the toolbar visible below
     * the status bar when the header is fully collapsed.
     */
    private void setupCollapsingToolbar(View rootView) {
        CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.statusbar_height) + getResources().getDimensionPixelSize(R.dimen.toolbar_height));
    }

    /**
     * Dialogs here are plain child fragments placed in dialog_container, each on the back stack
     * under its class name. onBackPressed removes whichever one is in the container. The commit is
     * asynchronous, so the fragment appears after this returns.
     */
    private void showDialogFragment(Fragment df, String tag) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.dialog_container, df, tag);
        ft.addToBackStack(df.getClass().getName());
        ft.commit();
    }

    /**
     * Old route markers are removed at once, but the pin is drawn only once the map is ready and
     * laid out, and then only a single time through first().
     */
    private void showPin(MapPoint point, Double bearing, Double offset, Bitmap bitmap) {
        clearRouteOverlays();

        mapReady()
                .first()
                .subscribe(googleMap -> routeMap.showPin(googleMap, point, bearing, offset, bitmap));
    }

    /**
     * Runs each time mapWrapper reports the map. The top and bottom padding keep drawn content
     * clear of the overlapping header and bottom content. A marker-click listener that returns
     * true consumes the tap, so the map's default marker behaviour does not run.
     */
    private void onMapReady(GoogleMap map) {
        map.setPadding(0, (int) getResources().getDimension(R.dimen.small_map_top_padding), 0, (int) getResources().getDimension(R.dimen.medium_map_bottom_padding));

        map.getUiSettings().setMapToolbarEnabled(false);
        map.setOnMarkerClickListener(marker -> true);
        presenter.onMapReady();

        //When map fragment layout is created we notify the subject so we can draw something on the map
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        // The layout listener is never removed, so viewReady emits on every layout pass of the map
        // view. If the view is null here, viewReady never emits and every mapReady() caller keeps
        // waiting.
        if (mapFragment.getView() != null) {
            mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(() -> viewReady.onNext(null));
        }

    }

    @Override
    public void setVehicleName(String vehicleName) {
        TextViewUtils.setText(this.vehicleName, vehicleName);
    }

    @Override
    public void setPickupLocationVisible(boolean visible) {
        pickupLocationContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallUsVisible(boolean visible) {
        callUsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears previous route markers immediately, then shows the single point once the map is
     * ready.
     */
    @Override
    public void showMapPoint(MapPoint lastPoint) {
        clearRouteOverlays();

        mapReady().first().subscribe(googleMap -> {
            routeMap.showPoint(googleMap, lastPoint);
        });
    }

    @Override
    public void setAddStopVisible(boolean visible) {
        addStopText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPickupLocation(String pickupLocation) {
        pickupLocationText.setText(pickupLocation);
        // Ellipsis is known only after the new text has been laid out, so the check is posted to
        // run after layout. "Read more" appears only when the text was cut.
        pickupLocationText.post(() -> readMoreText.setVisibility(TextEllipsisUtils.isEllipsized(pickupLocationText) ? View.VISIBLE : View.GONE));
    }

    @Override
    public void showCancelDialog(String title, String message) {
        // Button ids 0 and 1 are what cancelListener switches on. The "cancel_dialog" tag lets
        // onViewStateRestored find this dialog again.
        showDialogFragment(
                CommunicationErrorDialog.newInstance(
                        DialogOptions
                                .create()
                                .setMessage(message)
                                .setTitle(title)
                                .addButton(new ButtonItem(getString(R.string.cancel_booking), 0))
                                .addButton(new ButtonItem(getString(R.string.keep_booking), 1)),
                        cancelListener
                ),
                "cancel_dialog"
        );
    }

    @Override
    public void setBookingStatusColor(int color) {
        bookingStatus.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), color));
    }

    @Override
    public void setPassportVisible(boolean visible) {
        passportContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingStatus(String status) {
        bookingStatus.setText(status);
    }

    @Override
    public void setShareTrackingVisible(boolean visible) {
        shareTrackingButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setExtrasVisible(boolean visible) {
        extrasText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNoDriversDialog(String title, String message, long timePassed) {
        // With no close button the user must pick retry (0) or cancel (1), which noDriversListener
        // maps to presenter calls.
        showDialogFragment(
                CommunicationErrorDialog.newInstance(
                        DialogOptions
                                .create()
                                .setTitle(title)
                                .setMessage(message)
                                .setCloseButtonVisible(false)
                                .addButton(new ButtonItem(getString(R.string.try_again), 0))
                                .addButton(new ButtonItem(getString(R.string.cancel), 1, false)),
                        noDriversListener
                ),
                "no_drivers_dialog"
        );

    }

    @Override
    public void setBookingNote(String note) {
        notesView.setNote(note);
        boolean hasNote = org.apache.commons.lang3.StringUtils.isNotEmpty(note);
        notesView.setVisibility(hasNote ? View.VISIBLE : View.GONE);
        addNoteContainer.setVisibility(hasNote ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setConfirmationNote(CharSequence confirmationNote) {
        // The text is set first so that linkify works on the new content. The movement method
        // installed in initViews is then replaced.
        this.confirmationNote.setText(confirmationNote);
        LinkifyUtils.linkify(this.confirmationNote, getActivity());
        // Set after the links are prepared, so link taps go through LinkTouchMovementMethod.
        this.confirmationNote.setMovementMethod(new LinkTouchMovementMethod());
    }

    @Override
    public void setRatingVisible(boolean visible) {
        ratingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openBookingEditor(Booking booking) {
        // Request code 11 comes back through onActivityResult to presenter.onBookingEdited.
        Intent intent = BookingDetailsActivity.createIntent(getBaseActivity(), booking, true);
        startActivityForResult(intent, 11);
    }

    @Override
    public void clearRoute() {
        routeMap.clear();
    }

    @Override
    public void setPassengersHeader(String title) {
        passengersHeader.setText(title);
    }

    @Override
    public void setPassportNumber(String passport) {
        // Clearing the empty flag switches the field out of its hint look. setPassportHint sets
        // the flag again along with the hint text.
        passportFieldManager.setEmpty(false);
        passportText.setText(passport);
    }

    @Override
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void setFareAmount(String fare) {
        fareAmount.setText(fare);
    }

    @Override
    public void showNoDriverPhoto() {
        // A disabled view receives no clicks, so the placeholder cannot open a photo.
        // setDriverPhoto enables it again.
        driverPhoto.setEnabled(false);
        driverPhoto.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.driver_no_photo));
    }

    @Override
    public void setReferencesVisible(boolean visible) {
        referencesContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddNoteText(String text) {
        addNoteText.setText(text);
    }

    @Override
    public void setLoyaltyCardAmountSmall(String result) {
        loyaltyCardAmountSmall.setText(result);
    }

    @Override
    public void openReceipt(String email, Long bookingId, boolean cash) {
        // Request code 10 has no case in onActivityResult and goes to super.
        Intent intent = ReceiptActivity.createIntent(getActivity(), email, bookingId, cash);
        startActivityForResult(intent, 10);
    }

    @Override
    public void setFinalPriceVisible(boolean visible) {
        finalPriceLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openRateJourney(long bookingId) {
        // On RESULT_OK the presenter receives onRated through onActivityResult's case 8.
        Intent intent = RateActivity.createIntent(getActivity(), bookingId);
        startActivityForResult(intent, 8);
    }

    @Override
    public void setPassengersVisible(boolean visible) {
        passengersContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBookingLoaded(Booking booking) {
        ((BookingDetailsActivity) getActivity()).onBookingLoaded(booking);
    }

    @Override
    public void openBookingRepeat(Booking booking) {
        Intent intent = BookingDetailsActivity.createIntent(getBaseActivity(), booking, true);
        // Request code 12 is handled together with 9 and 11 in onActivityResult.
        startActivityForResult(intent, 12);
    }

    @Override
    public void callNumber(String number) {
        KeyboardUtils.callPhone(getBaseActivity(), number);
    }

    /**
     * Only fullRoute is drawn. The old route is cleared first, the new markers are kept for later
     * removal, and the camera fits the route's bounds inside the map container's current pixel
     * size with 50 dp padding. Errors in the subscription are logged instead of thrown.
     */
    @Override
    public void showRoute(List<LatLng> alreadyVisited, List<LatLng> fullRoute) {
        mapReady()
                .first()
                .subscribe(googleMap -> {
                    resetRoute();

                    RouteMapDrawer.RouteResult routeData = routeMap.drawRouteWithStops(fullRoute, googleMap);
                    routeMarkers = routeData.getMarkers();
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeData.getBounds(), getView().findViewById(R.id.map_container).getWidth(), getView().findViewById(R.id.map_container).getHeight(), KeyboardUtils.dpToPx(50.0F)));
                }, throwable ->
                        Logger.log(BookingDetailsFragment.class.getSimpleName(), "Route does not show", throwable));
    }

    @Override
    public void setPassengerContainerVisible(boolean visible) {
        passengerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReferences(List<Reference> references) {
        referenceAdapter.setReferences(references, true);
    }

    @Override
    public void setStops(List<BookingStop> stops, boolean editable) {
        stopAdapter.setStops(stops, editable);
    }

    @Override
    public void openPickupTime(PickupTimeArguments args) {
        Intent intent = PickupTimeActivity.createIntent(getActivity(), args);
        // The new pickup time returns in the "date" extra, handled under code 13.
        startActivityForResult(intent, 13);
    }

    @Override
    public void setPaymentMethod(String method) {
        paymentMethod.setText(method);
    }

    @Override
    public void setCallUsText(String text) {
        callUsButton.setText(text);
    }

    @Override
    public void setCardProviderIcon(int drawable) {
        cardProviderIcon.setImageResource(drawable);
    }

    @Override
    public void setFlightExtraStatus(String status) {
        flightExtraStatus.setText(status);
    }

    @Override
    public void setCardInformation(String information) {
        cardInformationText.setText(information);
    }

    @Override
    public void setServiceInfo(String name, String description) {
        TextViewUtils.setText(serviceName, name);
        TextViewUtils.setText(serviceDescription, description);
    }

    @Override
    public void setPickupTime(String text, boolean hasHoldOff) {
        // A timer icon marks a pickup with hold-off, and a date-and-time icon marks any other.
        pickupTimeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), hasHoldOff ? R.drawable.ic_timer : R.drawable.ic_date_and_time));
        pickupTime.setText(text);
    }

    @Override
    public void setAddStopOrNotesVisible(boolean visible) {
        addStopOrNotesLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFlightExtraDeparture(String departure) {
        flightExtraDeparture.setText(departure);
    }

    @Override
    public void setServiceContainerVisible(boolean visible) {
        serviceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingStatusBackground(int drawable) {
        bookingStatus.setBackgroundResource(drawable);
    }

    @Override
    public void openBookingDetailsForResult(Booking booking) {
        Intent intent = BookingDetailsActivity.createIntent(getBaseActivity(), booking, true);
        // Request code 9 is handled in onActivityResult with 11 and 12.
        startActivityForResult(intent, 9);
    }

    @Override
    public void setDriverName(String driverName) {
        TextViewUtils.setText(this.driverName, driverName);
    }

    @Override
    public void setBookingStatusVisible(boolean visible) {
        bookingStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openMainScreen() {
        Intent intent = navigationManager.createMainIntent(getBaseActivity(), true);
        startActivity(intent);
    }

    @Override
    public void setPaymentMethodIcon(int drawable) {
        paymentMethodIcon.setImageResource(drawable);
    }

    @Override
    public void setFlightTime(String flightTime) {
        this.flightTime.setText(flightTime);
    }

    @Override
    public void setTextOrLabelVisible(boolean visible) {
        textOrLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPickupTimeVisible(boolean visible) {
        pickupTimeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDriverSearchVisible(boolean visible) {
        driverSearchProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPriceWithoutDiscount(String priceWithoutDiscount) {
        this.priceWithoutDiscount.setText(priceWithoutDiscount);
        // The strike-through flag is ORed into the existing flags so the other paint settings are
        // kept. It stays on for every later text set on this view.
        this.priceWithoutDiscount.setPaintFlags(this.priceWithoutDiscount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public void setFlightExtraTime(String flightTime) {
        flightExtraTime.setText(flightTime);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        // Besides the up button, the options menu is turned on or off, so the "more" action
        // disappears together with the home button.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(enabled);
            actionBar.setDisplayHomeAsUpEnabled(enabled);
        }
        setHasOptionsMenu(enabled);
    }

    @Override
    public void setCardInformationVisible(boolean visible) {
        cardInformation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPromo(Voucher voucher) {
        // The discount text is formatted from the voucher itself. The voucher must be non-null,
        // because its description is read directly next.
        promoView.setPromoText(ResourceStrings.formatDiscount(voucher));

        promoView.setPromoDescriptionText(voucher.getDescription());
    }

    @Override
    public void setPriceLabel(String text) {
        priceLabel.setText(text);
    }

    @Override
    public void showErrorDialog(BookingException exception, String title) {
        // A null listener means no button choice reaches the presenter. The dialog only reports
        // the exception's error.
        showDialogFragment(
                CommunicationErrorDialog.newInstance(
                        DialogOptions
                                .create()
                                .setException(exception)
                                .setTitle(title),
                        null
                ),
                "dialog_");
    }

    @Override
    public void setReadyIndicator(boolean ready) {
        // The indicator and the ready button are exclusive: once ready, the button is hidden and
        // the indicator shown.
        readyIndicator.setVisibility(ready ? View.VISIBLE : View.GONE);
        readyButton.setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setDriverPhoto(byte[] photo) {
        // The same bytes are loaded into the thumbnail and into the full-size image, so the
        // expander already holds the picture when it opens.
        Glide
                .with(this)
                .asBitmap()
                .load(photo)
                .into(driverPhoto);

        Glide
                .with(this)
                .asBitmap()
                .load(photo)
                .into(expandedImage);

        driverPhoto.setEnabled(true);
        // This replaces the expander click listener bound in initViews, so tapping a loaded photo
        // opens DriverPhotoDialog with the same bytes.
        driverPhoto.setOnClickListener(l -> showDialogFragment(DriverPhotoDialog.newInstance(photo), "driver_photo"));
    }

    @Override
    public void showPaymentMethodError() {
        paymentMethodField.setState(FieldManager.FieldState.ERROR);
        // The payment text is clickable only while in ERROR state. clearPaymentMethodError removes
        // the listener again.
        paymentMethod.setOnClickListener(view -> presenter.onPaymentMethodClicked());
    }

    @Override
    public void showPickupPin(String title, MapPoint point, Double bearing, Double offset) {
        // title becomes the large number on the pickup pin and the string resource "min" the small
        // label below it, drawn in the map selector text colour.
        Bitmap bitmap = createMarkerBitmap(title, getString(R.string.min), R.drawable.ic_pin_pickup, R.color.map_selector_text_color);
        showPin(point, bearing, offset, bitmap);
    }

    @Override
    public void showOptions(boolean timeAvailable, boolean cancelAvailable) {
        // It shares the "booking_options" tag with showFullBookingOptions. onViewStateRestored
        // tells the two apart by type when re-binding the listener.
        showDialogFragment(EditTimeDialog.newInstance(timeAvailable, cancelAvailable, this), "booking_options");
    }

    @Override
    public void setPriceWithoutDiscountVisible(boolean visible) {
        this.priceWithoutDiscount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCancelledStatusVisible(boolean visible) {
        cancelledStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMoreVehiclesNoteVisible(boolean visible) {
        moreVehiclesNote.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showSureCancelDialog(String message) {
        // Ids 0 (yes) and 1 (no) match sureCancelListener, where only 0 confirms.
        showDialogFragment(
                CommunicationErrorDialog.newInstance(
                        DialogOptions
                                .create()
                                .setMessage(message)
                                .addButton(new ButtonItem(getString(R.string.yes), 0))
                                .addButton(new ButtonItem(getString(R.string.no), 1)),
                        sureCancelListener),
                "sure_cancel_dialog");
    }

    @Override
    public void setCancelledStatus(String cancelledJourney) {
        cancelledStatus.setText(cancelledJourney);
    }

    @Override
    public void setBookerDetails(String name, String phone, String mail) {
        TextViewUtils.setText(bookerName, name);
        TextViewUtils.setText(bookerPhone, phone);
        TextViewUtils.setText(bookerMail, mail);
    }

    @Override
    public void setShareTrackingDividerVisible(boolean visible) {
        shareTrackingDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDriverNameVisible(boolean visible) {
        driverName.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFinalPrice(String price) {
        finalPrice.setText(price);
    }

    @Override
    public void setAddExtrasTextVisible(boolean visible) {
        addExtrasText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCallUsDividerVisible(boolean visible) {
        callUsDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPassportHint() {
        // The empty flag is set together with the placeholder text, so the field shows its
        // empty-icon state.
        passportFieldManager.setEmpty(true);
        passportText.setText(R.string.passport_id);
    }

    @Override
    public void setRating(float rating, String message) {
        // The indicator flag is turned off around setRating and back on, so the bar ends up
        // read-only after the value is applied.
        ratingBar.setIsIndicator(false);
        ratingBar.setRating(rating);
        ratingBar.setIsIndicator(true);
    }

    @Override
    public void setRegistrationNumber(String registrationNumber) {
        TextViewUtils.setText(this.registrationNumber, registrationNumber);
    }

    @Override
    public void setFlightInformation(String flightInformation) {
        this.flightInformation.setText(flightInformation);
    }

    @Override
    public void setFlightExtraTimeVisible(boolean visible) {
        flightExtraTime.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPaymentDetailsVisible(boolean visible) {
        paymentDetailsContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRateVisible(boolean visible) {
        rateJourneyButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The rate divider was left out of setDividersVisible in initViews, so it follows the rate
        // button here instead.
        rateDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDividersVisible(boolean visible) {
        // The search covers the whole fragment view. Dividers whose tags were cleared in initViews
        // do not match and keep their own state.
        List<View> dividers = KeyboardUtils.findViewsWithTag((ViewGroup) getView(), getString(R.string.tag_divider));
        for (View v : dividers) {
            v.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openFullScreenText(String fullPickup) {
        startActivity(FullScreenTextActivity.createIntent(getBaseActivity(), getString(R.string.pickup_location_title), fullPickup));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request codes 9, 11 and 12 (copy, edit and repeat), 13 (pickup time) and 8 (rating)
        // are handled here. Code 10, and any other code, go to super. Results other than
        // RESULT_OK are ignored.
        switch (requestCode) {
            case 9:
            case 11:
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onBookingEdited(data.getParcelableExtra("data"));
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onPickupTimeChanged(data.getParcelableExtra("date"));
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onRated();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: an expanded photo collapses first, then any dialog in dialog_container is
        // removed. Only when neither applies is the event logged and false returned, so the host
        // handles back.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.dialog_container);

        if (photoExpander.isExpanded()) {
            photoExpander.collapse(driverPhoto, expandedImage);
            return true;
        } else if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.remove(fragment);
            // commitNow removes the fragment synchronously, then popBackStack drops the entry that
            // showDialogFragment added for it.
            ft.commitNow();
            getChildFragmentManager().popBackStack();
            return true;
        }

        AnalyticsLogger.logEvent("JobScreenBack", null);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu is on by default. setHomeButtonEnabled can turn it off later.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_booking_details, menu);
        // The inflated menu supplies action_more, which onOptionsItemSelected forwards to the
        // presenter.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_booking, container, false);
        // initViews must run here rather than in onViewCreated, because onViewCreated subscribes
        // to mapWrapper, which initViews creates.
        initViews(view, savedInstanceState);
        return view;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            presenter.onMoreClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded so the presenter can start and stop its own work with the
        // screen's lifecycle.
        presenter.onPause();
    }

    @Override
    public void onReceiveUpdate(String action) {
        super.onReceiveUpdate(action);
        // Every received update action, whatever its value, makes the presenter reload the
        // bookings.
        presenter.onBookingsUpdated();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Helpers are initialized and handed to the presenter before attachView and loadBooking.
        // The load's view callbacks therefore find a fully initialized presenter and a bound view.
        mapHelper.init(propertiesProvider, ConfigurationProvider.getInstance().getConfiguration(), loginManager, serverSettings);
        presenter.setMapHelper(mapHelper);
        presenter.setRatingHelper(ratingHelper);
        presenter.init(loginManager, wsClient, database, syncProcessor, propertiesProvider, ConfigurationProvider.getInstance().getConfiguration(), serverSettings);
        ratingHelper.init(database, propertiesProvider, wsClient);
        presenter.attachView(this);

        // Each map emission runs onMapReady, which sets map padding and starts the layout signal
        // that mapReady() waits for.
        mapWrapper.mapReady().subscribe(this::onMapReady);

        presenter.loadBooking(getArguments().getLong("arg_booking_id"));
        // Tinting runs after the load is requested. Icons tagged "icon" must already be in the
        // layout, because views added later are not tinted.
        tintIcons((ViewGroup) this.getView());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Dialogs that the child FragmentManager recreates after a configuration change are found
        // by the tags used when they were shown. Each is re-bound to this instance's listeners so
        // its buttons reach the current presenter.
        super.onViewStateRestored(savedInstanceState);
        FragmentManager fragmentManager = getChildFragmentManager();

        Fragment cancelDialog = fragmentManager.findFragmentByTag("cancel_dialog");
        if (cancelDialog != null) {
            ((CommunicationErrorDialog) cancelDialog).setListener(cancelListener);
        }

        Fragment sureCancelDialog = fragmentManager.findFragmentByTag("sure_cancel_dialog");
        if (sureCancelDialog != null) {
            ((CommunicationErrorDialog) sureCancelDialog).setListener(sureCancelListener);
        }

        Fragment noDriversDialog = fragmentManager.findFragmentByTag("no_drivers_dialog");
        if (noDriversDialog != null) {
            ((CommunicationErrorDialog) noDriversDialog).setListener(noDriversListener);
        }

        Fragment bookingOptions = fragmentManager.findFragmentByTag("booking_options");
        // Both options dialogs use the "booking_options" tag, so the type decides which
        // setListener is called.
        if (bookingOptions instanceof BookingOptionsDialog) {
            ((BookingOptionsDialog) bookingOptions).setListener(this);
        } else if (bookingOptions instanceof EditTimeDialog) {
            ((EditTimeDialog) bookingOptions).setListener(this);
        }
    }

    @Override
    public void setPassengerCount(int passengerCount) {
        // The count selects the plural form and fills the format. For example, 1 picks the "one"
        // form and 3 the "other" form with 3 inserted.
        passengers.setText(getResources().getQuantityString(R.plurals.passengers, passengerCount, passengerCount));
    }

    @Override
    public void setLoyaltyCardAmount(String loyaltyCardAmount) {
        this.loyaltyCardAmount.setText(loyaltyCardAmount);
    }

    @Override
    public void onBookingOptionClicked(Code code) {
        // Each option forwards to one presenter action. CLOSE goes through onBackPressed, which
        // removes the dialog that is open in dialog_container.
        switch (code) {
            case SEND_RECEIPT:
                presenter.onSendReceiptClicked();
                break;
            case EDIT:
                presenter.onEditClicked();
                break;
            case REPEAT:
                presenter.onRepeatClicked();
                break;
            case RETURN:
                presenter.onReturnClicked();
                break;
            case CANCEL:
                presenter.onCancelOptionClicked();
                break;
            case EDIT_TIME:
                presenter.onEditTimeClicked();
                break;
            case CALL:
                presenter.onCallUsClicked();
                break;
            case CLOSE:
                onBackPressed();
                break;
        }
    }

    @Override
    public void setFlightExtraStatusVisible(boolean visible) {
        flightExtraStatus.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hideRoute() {
        routeMap.clear();
    }

    @Override
    public void setCardProviderIconVisible(boolean visible) {
        cardProviderIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFlightInformationVisible(boolean visible) {
        // The flight block and the regular pickup-time block are exclusive, so showing flight
        // details hides the plain pickup time.
        flightInfoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        regularPickupTimeContainer.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setAddNoteVisible(boolean visible) {
        addNoteContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFareAndLoyaltyVisible(boolean visible) {
        fareAndLoyaltyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateBottomPadding() {
        // The ready container's height is added to the content's bottom padding so the last
        // content can scroll above it. The content's old padding is added to the container. For
        // example, padding 16 and height 120 give the content 136 and the container 16 more. Each
        // call adds again.
        int paddingBottom = bottomView.getPaddingBottom();

        ViewExtensionsKt.setPaddingBottom(bottomView, paddingBottom + readyContainer.getHeight());
        ViewExtensionsKt.setPaddingBottom(readyContainer, readyContainer.getPaddingBottom() + paddingBottom);
    }

    @Override
    public void setBookerVisible(boolean visible) {
        bookerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRouteAndFit(List<LatLng> mapPoints, boolean fitInBounds) {
        // Old markers are not cleared first. Drawing is skipped when the fragment is not visible
        // at that moment. The camera fits the bounds only when asked to and when bounds exist,
        // with 50 dp padding.
        mapReady()
                .first()
                .subscribe(googleMap -> {
                    if (isVisible()) {
                        RouteMapDrawer.RouteResult routeData = routeMap.drawRoute(googleMap, mapPoints);
                        routeMarkers = routeData.getMarkers();
                        if (fitInBounds && routeData.getBounds() != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(routeData.getBounds(), getView().findViewById(R.id.map_container).getWidth(), getView().findViewById(R.id.map_container).getHeight(), KeyboardUtils.dpToPx(50.0F)));
                        }
                    }
                });
    }

    @Override
    public void showError(BookingException e) {
        ((BookingDetailsActivity) getActivity()).showDialog(CommunicationErrorDialog.newInstance(DialogOptions.create().setException(e).setTitle(getString(R.string.alert_error_title)), null));
    }

    @Override
    public void setContentEnabled(boolean enabled) {
        // Each container is enabled or disabled on its own. Child views and already set click
        // listeners are left as they are.
        passengerContainer.setEnabled(enabled);
        serviceContainer.setEnabled(enabled);
        bookerContainer.setEnabled(enabled);
        paymentContainer.setEnabled(enabled);
        regularPickupTimeContainer.setEnabled(enabled);
        stopsList.setEnabled(enabled);
        addExtrasContainer.setEnabled(enabled);
        referencesList.setEnabled(enabled);
    }

    @Override
    public void setCancelShown(boolean visible) {
        // Same effect as setCancelVisible, kept under both names of the view interface.
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFullBookingOptions(boolean pickupTimeEditable, boolean receiptButtonEnabled, boolean removeNoteEnabled) {
        showDialogFragment(BookingOptionsDialog.newInstance(pickupTimeEditable, receiptButtonEnabled, removeNoteEnabled, this), "booking_options");
    }

    @Override
    public void finishScreen() {
        // RESULT_CANCELED tells the caller of this activity that nothing was saved, and the
        // activity then closes.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void clearPaymentMethodError() {
        // The click listener is removed before the state returns to NORMAL, undoing
        // showPaymentMethodError.
        paymentMethod.setOnClickListener(null);
        paymentMethodField.setState(FieldManager.FieldState.NORMAL);
    }

    @Override
    public void setExtrasText(String setExtrasText) {
        extrasText.setText(setExtrasText);
    }

    @Override
    public void openUrl(String url) {
        // The presenter is told what KeyboardUtils.openUrl returned for this URL.
        presenter.onUrlOpened(KeyboardUtils.openUrl(getActivity(), url));
    }

    @Override
    public void setReadyEnabled(boolean enabled) {
        readyButton.setEnabled(enabled);
    }

    /**
     * No-op: the progress calls of the view interfaces have no visible effect on this screen.
     */
    @Override
    public void setProgressVisible(boolean visible) {
    }

    @Override
    public void setPriceLabelVisible(boolean visible) {
        priceLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The booking note view follows the price label's visibility.
        bookingNoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openBookingCopy(Booking booking) {
        // The builder marks the booking as an editable copy. The result returns under code 9 and
        // goes to presenter.onBookingEdited.
        BookingDetailsActivity.Builder builder = new BookingDetailsActivity.Builder(getBaseActivity(), booking);
        builder.setEditable(true);
        builder.markAsCopy();
        Intent intent = builder.build();
        // Opens an editable copy under request code 9, handled in onActivityResult with 11 and 12.
        startActivityForResult(intent, 9);
    }

    @Override
    public void setPromoVisible(boolean visible) {
        promoView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPromoAddMode(boolean addMode) {
        // The presenter decides whether the promo view is in add mode or shows an applied voucher.
        promoView.setAddMode(addMode);
    }

    @Override
    public void setConfirmationNoteVisible(boolean visible) {
        confirmationNote.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setReadyContainerVisible(boolean visible) {
        // updateBottomPadding uses this container's measured height, so that height counts only
        // after the container is visible and laid out.
        readyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoyaltyCardVisible(boolean visible) {
        loyaltyCardContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * No-op: progress percentage and duration are ignored here.
     */
    @Override
    public void updateProgress(int percentage, int durationSeconds) {
    }

    /**
     * No-op: loading state changes have no effect on this screen.
     */
    @Override
    public void setLoading(boolean isLoading) {
    }

    /**
     * No-op: plain messages are not shown here. Errors go through showError and showErrorDialog.
     */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }
}
