/*
 * Drives the booking confirmation screen. It inflates the layout, caches its views and turns each
 * tap into a throttled call on ConfirmBookingPresenter. The presenter then calls the many setters
 * here to change text, visibility, enabled state and field errors. Editors for passengers, extras,
 * notes, payment, pickup time, addresses, promo, references and loyalty card open as activities
 * for result, and onActivityResult sends each result back to the presenter by request code. A
 * child SupportMapFragment supplies the GoogleMap, and routes are drawn only once the map is ready
 * and its view has been laid out. Views and mapEvents are built from onCreateView, and the
 * presenter is set up, attached and started from onViewCreated, so every view setter assumes that
 * order.
 */
package com.valmelia.booking.lib.ui.activities.booking.details.confirm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmelia.booking.lib.R;
import app.booking.core.common.ServerSettings;
import app.booking.lib.core.ui.base.BaseFragment;
import app.booking.lib.payment.JudoSettings;
import app.judo.model.PaymentResult;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.inject.Inject;
import booking.maps.rx.MapEvents;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.valmelia.booking.lib.decorators.booking.CreditCardPolicy;
import com.valmelia.booking.lib.exception.BookingErrorResolver;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.JudoException;
import com.valmelia.booking.lib.log.AnalyticsLogger;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingDate;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.BookingStop;
import com.valmelia.booking.lib.model.LoyaltyCard;
import com.valmelia.booking.lib.model.MethodOfPayment;
import com.valmelia.booking.lib.model.Passenger;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.Voucher;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.AirportTripType;
import com.valmelia.booking.lib.services.BookingPropertiesProvider;
import com.valmelia.booking.lib.services.CreditCardManager;
import com.valmelia.booking.lib.services.LoginManager;
import com.valmelia.booking.lib.services.MoneyBackService;
import com.valmelia.booking.lib.services.PriceService;
import com.valmelia.booking.lib.services.sync.SyncProcessor;
import com.valmelia.booking.lib.store.database.BookingDatabaseHelper;
import com.valmelia.booking.lib.ui.activities.ProgressView;
import com.valmelia.booking.lib.ui.activities.TransferFlightDetailsActivity;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardActivity;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCreditCardPresenter;
import com.valmelia.booking.lib.ui.activities.account.addcreditcard.AddCardView;
import com.valmelia.booking.lib.ui.activities.account.registration.SuccessDialogFragment;
import com.valmelia.booking.lib.ui.activities.booking.address.AddressActivity;
import com.valmelia.booking.lib.ui.activities.booking.booker.BookerEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsActivity;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingDetailsView;
import com.valmelia.booking.lib.ui.activities.booking.details.BookingMapHelper;
import com.valmelia.booking.lib.ui.activities.booking.details.ReferenceListAdapter;
import com.valmelia.booking.lib.ui.activities.booking.details.StopListAdapter;
import com.valmelia.booking.lib.ui.activities.booking.extras.BookingExtrasActivity;
import com.valmelia.booking.lib.ui.activities.booking.loyaltycard.PayByLoyaltyCardActivity;
import com.valmelia.booking.lib.ui.activities.booking.methodofpayment.MethodOfPaymentSelectorActivity;
import com.valmelia.booking.lib.ui.activities.booking.notes.InputActivity;
import com.valmelia.booking.lib.ui.activities.booking.passengers.PassengersEditorActivity;
import com.valmelia.booking.lib.ui.activities.booking.promo.PromoActivity;
import com.valmelia.booking.lib.ui.activities.booking.references.ReferencesActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeActivity;
import com.valmelia.booking.lib.ui.activities.booking.time.PickupTimeArguments;
import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.BookingListener;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.dialogs.ServicesDialogFragment;
import com.valmelia.booking.lib.ui.view.BookingNotes;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.ui.view.ItemDividerDecoration;
import com.valmelia.booking.lib.ui.view.ProgressButton;
import com.valmelia.booking.lib.ui.view.PromoView;
import com.valmelia.booking.lib.ui.view.RouteMapDrawer;
import com.valmelia.booking.lib.ui.view.ViewBinder;
import com.valmelia.booking.lib.utils.AnalyticsParams;
import com.valmelia.booking.lib.utils.AppBarLayoutHelper;
import com.valmelia.booking.lib.utils.AppUtils;
import com.valmelia.booking.lib.utils.FieldManager;
import com.valmelia.booking.lib.utils.LinkTouchMovementMethod;
import com.valmelia.booking.lib.utils.LinkifyUtils;
import com.valmelia.booking.lib.utils.TextEllipsisUtils;
import com.valmelia.booking.lib.utils.TextViewUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;
import com.valmelia.booking.lib.utils.common.ConfigurationProvider;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;
import com.valmelia.booking.lib.utils.rx.DragHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The class implements several view and listener interfaces, so the booking presenter, the
 * add-card presenter, dialogs and the binder all call into this one fragment. Most interface
 * methods only forward to a cached view or to a presenter.
 */
public class BookingConfirmFragment extends BaseFragment implements
        BookingDetailsView, BookingConfirmView, BookingConfirmListener, ProgressView, BookingListener, ViewBinder.Listener, AddCardView {

    /**
     * The same tag adds the map fragment on first creation and finds it again after recreation and
     * in onMapReady, so all three must agree on it.
     */
    private static final String MAP_FRAGMENT_TAG = SupportMapFragment.class.getName();

    @Inject
    private RouteMapDrawer routeMapDrawer;

    @Inject
    private WsClient wsClient;

    @Inject
    private CreditCardManager creditCardManager;

    @Inject
    private CreditCardPolicy creditCardPolicy;

    @Inject
    private LoginManager loginManager;

    @Inject
    private BookingPropertiesProvider bookingPropertiesProvider;

    @Inject
    private SyncProcessor.SyncNotificator syncNotificator;

    @Inject
    private JudoSettings judoSettings;

    @Inject
    private ServerSettings serverSettings;

    @Inject
    private BookingDatabaseHelper bookingDatabaseHelper;

    @Inject
    private PriceService priceService;

    @Inject
    private MoneyBackService moneyBackService;

    /**
     * Bound to the presenter's booking stream in onViewCreated, after presenter.init has run.
     */
    @Inject
    private ConfirmBookingBinder binder;

    /**
     * Handles the add-card flow on this screen: messages, cancel, 3DS and saving a card after a
     * payment result. Its dependencies are passed in onViewCreated, not at injection.
     */
    @InjectPresenter
    AddCreditCardPresenter addCreditCardPresenter;

    /**
     * bookingDataHelper and bookingMapHelper are initialised in onViewCreated before they are
     * handed to the presenter, and both must be set on the presenter before presenter.init runs.
     */
    @Inject
    BookingDataHelper bookingDataHelper;
    @Inject
    ConfirmBookingPresenter presenter;
    @Inject
    BookingMapHelper bookingMapHelper;

    /**
     * All view fields below are null until initViews runs from onCreateView, so no setter may be
     * called before the view exists.
     */
    private RecyclerView stopsRecyclerView;
    private StopListAdapter stopAdapter;
    private RecyclerView referencesRecyclerView;
    private ReferenceListAdapter referenceAdapter;
    private AppBarLayout appBarLayout;
    private TextView informationText;
    /**
     * Holds the latest drag handle emitted by the stop adapter. It stays null until the adapter
     * emits one, and getDragHandleView returns it as it stands.
     */
    private View dragHandleView;
    private PromoView promoView;
    private ViewGroup informationContainer;
    private TextView flightInformationText;
    private TextView flightExtraTimeText;
    private ViewGroup flightInformationContainer;
    private TextView pickupTimeText;
    private ImageView pickupTimeIcon;
    private TextView linkToLandingLabel;
    private ViewGroup regularPickupTimeContainer;
    private ViewGroup noFlightPickupTimeContainer;
    private TextView flightTimeText;
    private TextView flightExtraDepartureText;
    private TextView flightExtraStatusText;
    private ViewGroup bookerContainer;
    private TextView bookerNameText;
    private TextView bookerPhoneText;
    private TextView bookerMailText;
    private ViewGroup methodOfPaymentContainer;
    private ViewGroup paymentDetailsContainer;
    private TextView methodOfPaymentText;
    private ImageView creditCardProviderImage;
    private ImageView methodOfPaymentIcon;
    private View methodOfPaymentErrorIcon;
    private View serviceErrorIcon;
    private View serviceEmptyIcon;
    private ViewGroup bookingServiceContainer;
    private TextView bookingServiceNameText;
    private TextView bookingServiceDescriptionText;
    /**
     * Each FieldManager wraps a text view and its icons, so a field can switch between normal,
     * error and link looks without the setters touching the icons themselves.
     */
    private FieldManager methodOfPaymentField;
    private FieldManager bookingServiceField;
    private ViewGroup passengerContainer;
    private TextView confirmationNoteText;
    private TextView passengersAndExtrasHeader;
    private ViewGroup addNoteContainer;
    private TextView addNoteText;
    private BookingNotes bookingNotes;
    private ViewGroup referencesContainer;
    private ViewGroup addStopOrNotesLayout;

    /**
     * Spacer inside the scrolling content whose height follows the floating confirm container, so
     * the last rows can scroll out from under it.
     */
    private View confirmSpace;
    private ViewGroup confirmContainer;

    private ProgressButton confirmButton;
    private ViewGroup fareAndLoyaltyContainer;
    private ViewGroup loyaltyCardFilledContainer;
    private TextView loyaltyCardAmountText;
    private View loyaltyCardLabel;
    private TextView fareAmountText;
    private TextView loyaltyCardAmountSmallText;
    private FieldManager passportField;
    private View passportErrorIcon;
    private View passportEmptyIcon;
    private View payByLoyaltyCardView;
    private NestedScrollView scrollView;
    private ViewGroup pickupLocationContainer;
    private ViewGroup passportContainer;
    private TextView pickupLocationText;
    private TextView passportText;
    private TextView readMoreText;

    private TextView moreVehiclesNoteText;
    private TextView orLabelText;
    private ViewGroup bookingExtrasContainer;
    private TextView bookingExtrasText;
    private ImageView extraAlertIcon;
    private TextView addExtrasText;
    private TextView addStopText;
    private ViewGroup bookingPassengersContainer;
    private TextView passengersText;
    private ViewGroup addExtrasContainer;

    /**
     * Read from the fragment arguments in onViewCreated. getBookingRemoteId returns null while
     * this is still null.
     */
    private Booking booking;


    /**
     * Bundle keys used by newInstance to write the arguments and by onViewCreated to read them
     * back. The writer and the reader must use the same key.
     */
    private static final String ARG_BOOKING = "arg_booking";
    private static final String ARG_RESPONSE_TIME = "arg_response_time";
    private static final String ARG_OPEN_MOP = "arg_open_mop";

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these values, so
     * each must stay distinct; a new code must not reuse one already taken, such as 1 to 8 or 11
     * to 14.
     */
    private static final int PASSENGERS_RC = 3;
    private static final int BOOKING_EXTRA_RC = 1;
    private static final int BOOKER_RC = 4;
    private static final int METHOD_OF_PAYMENT_RC = 5;
    private static final int PROMO_RC = 8;
    private static final int ADD_STOP_RC = 11;
    private static final int ADDRESS_RC = 6;
    private static final int PICKUP_TIME_RC = 7;
    private static final int FLIGHT_DETAILS_RC = 13;
    private static final int BOOKING_NOTES_RC = 2;
    private static final int REFERENCE_RC = 12;
    private static final int ADD_STOP_OR_NOTES_RC = 14;
    private static final int PAY_BY_LOYALTY_CARD = 17;

    /**
     * Markers of the drawn route. showRoute and showRouteWithStops replace the list with the
     * drawer's markers, and clearAddresses removes each one from the map before clearing the list.
     */
    private List<Marker> stopMarkers = new ArrayList<>();

    /**
     * Turns a BookingException into the text shown in the inline information banner by
     * showExceptionMessage.
     */
    private BookingErrorResolver errorResolver = new BookingErrorResolver();

    /**
     * Created in initViews from the map fragment, so it is non-null by the time onViewCreated
     * subscribes to mapReady.
     */
    private MapEvents mapEvents;
    // Emits once the map fragment's view has been laid out
    private BehaviorSubject<Void> mapReadySubject = BehaviorSubject.create();


    /**
     * Keeps the collapsed toolbar below the status bar. The minimum height is the sum of the two
     * dimens, so with a 24 px status bar and a 56 px toolbar it would be 80 px.
     */
    private void setCollapsingToolbarMinHeight(View rootView) {
        CollapsingToolbarLayout collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.statusbar_height)
                + getResources().getDimensionPixelSize(R.dimen.toolbar_height));
    }

    /**
     * Clears only the error flag on the payment field. showMethodOfPaymentError sets it, and
     * resetFields puts the whole field back to NORMAL.
     */
    @Override
    public void hideMethodOfPaymentError() {
        methodOfPaymentField.setError(false);
    }

    /**
     * Every child dialog shown this way shares the tag "dialog_", which onBackPressed looks up to
     * hand back presses to the open dialog.
     */
    private void showChildDialog(Fragment fragment) {
        showChildDialogWithTag(fragment, "dialog_");
    }

    /**
     * The dialog is added into dialog_container and pushed on the child back stack under its class
     * name, so popping the back stack removes it. Each call adds a new fragment and replaces none.
     */
    private void showChildDialogWithTag(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.dialog_container, fragment, tag);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    @Override
    public void setActionConfirmEnabled(boolean isEnabled) {
        confirmButton.setEnabled(isEnabled);
    }

    @Override
    public void setActionConfirmText(CharSequence text) {
        confirmButton.setLabel(text);
    }

    /**
     * Like the other boolean setters here, true maps to VISIBLE and false to GONE, so a hidden
     * view takes no space in the layout.
     */
    @Override
    public void setAddExtrasTextVisible(boolean isVisible) {
        addExtrasText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddStopVisible(boolean isVisible) {
        addStopText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAddStopOrNotesVisible(boolean isVisible) {
        addStopOrNotesLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    @Override
    public void setAddNoteText(String text) {
        addNoteText.setText(text);
    }

    @Override
    public void setBookerContainerVisible(boolean isVisible) {
        bookerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingNotesContainerVisible(boolean isVisible) {
        addNoteContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingNotesLayoutVisible(boolean isVisible) {
        orLabelText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The flight block and the regular pickup-time block are mutually exclusive: one flag shows
     * one and hides the other.
     */
    @Override
    public void setFlightInformationVisible(boolean isVisible) {
        flightInformationContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        regularPickupTimeContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setFlightInformationText(String text) {
        flightInformationText.setText(text);
    }

    /**
     * True attaches a throttled click stream that forwards taps to the presenter; false attaches
     * nothing.
     */
    @Override
    public void setNoFlightPickupTimeClickable(boolean isClickable)
    {
        if (isClickable) {
            com.jakewharton.rxbinding.view.RxView.clicks(noFlightPickupTimeContainer)
                    .compose(ClickTransformers.throttleClicks())
                    .subscribe(aVoid -> presenter.onNoFlightPickupTimeClicked());
        }
    }

    /**
     * Makes the characters from start up to end of the note's current text clickable. For "Need
     * more? Tap here" with start 11 and end 19, only "Tap here" reacts. Both indices must fall
     * within the current text, or setSpan throws. Since setMoreVehiclesNoteText replaces the text
     * and drops the span, the text has to be set before this call.
     */
    @Override
    public void setMoreVehiclesNoteLink(int start, int end) {
        SpannableString ss = new SpannableString(moreVehiclesNoteText.getText());
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                presenter.onMoreVehiclesClicked();
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        moreVehiclesNoteText.setText(ss);
        // A transparent highlight stops the tapped link from flashing a selection colour.
        moreVehiclesNoteText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setPassengerContainerVisible(boolean isVisible) {
        passengerContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPassengersContainerVisible(boolean isVisible) {
        bookingPassengersContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPassportContainerVisible(boolean isVisible) {
        passportContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFareAndLoyaltyVisible(boolean isVisible) {
        fareAndLoyaltyContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoyaltyCardFilledVisible(boolean isVisible) {
        loyaltyCardFilledContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPayByLoyaltyCardVisible(boolean isVisible) {
        payByLoyaltyCardView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

    }

    @Override
    public void setMoreVehiclesNoteVisible(boolean isVisible) {
        moreVehiclesNoteText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * LinkMovementMethod is what lets a ClickableSpan receive taps on this TextView; without it
     * the link set by setMoreVehiclesNoteLink would not react.
     */
    @Override
    public void setMoreVehiclesNoteText(String text) {
        moreVehiclesNoteText.setText(text);
        moreVehiclesNoteText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setCreditCardProviderVisible(boolean isVisible) {
        creditCardProviderImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * With hold-off the timer icon is shown, otherwise the date-and-time icon; the text is set
     * either way.
     */
    @Override
    public void setPickupTime(String text, boolean hasHoldOff) {
        pickupTimeIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), hasHoldOff ? R.drawable.ic_timer : R.drawable.ic_date_and_time));
        pickupTimeText.setText(text);

    }

    /**
     * Finds every view in the fragment's root tagged with the divider string and sets them all at
     * once. getView() must be non-null, so this only works after onCreateView.
     */
    @Override
    public void setDividersVisible(boolean isVisible) {
        for (View divider : AppUtils.findViewsWithTag((ViewGroup) getView(), getString(R.string.tag_divider))) {
            divider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setPassengersAndExtrasHeader(String text) {
        passengersAndExtrasHeader.setText(text);
    }

    /**
     * The plural resource picks its form from the count and also receives the count as its format
     * argument; 1 selects the singular form, while 3 selects the plural form with "3" filled in.
     */
    @Override
    public void setPassengersCountText(int passengersCount) {
        passengersText.setText(getResources().getQuantityString(R.plurals.passengers, passengersCount, passengersCount));
    }

    @Override
    public void setLoyaltyCardAmountText(String text) {
        loyaltyCardAmountText.setText(text);
    }

    @Override
    public void setLoyaltyCardAmountSmallText(String text) {
        loyaltyCardAmountSmallText.setText(text);
    }

    @Override
    public void setFareAmountText(String text) {
        fareAmountText.setText(text);
    }

    /**
     * Setting a real passport value clears any earlier error first. showPassportError does the
     * reverse and puts the placeholder string back.
     */
    @Override
    public void setPassportText(String text) {
        passportField.setError(false);
        passportText.setText(text);
    }

    @Override
    public void setBookingExtrasContainerVisible(boolean isVisible) {
        bookingExtrasContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingExtrasText(Spannable bookingExtras) {
        bookingExtrasText.setText(bookingExtras);
    }

    @Override
    public void setPromoViewVisible(boolean isVisible) {
        promoView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPromoAddMode(boolean isAddMode) {
        promoView.setAddMode(isAddMode);
    }

    /**
     * The text is written even when the label is hidden, so a later visible call shows the last
     * text given.
     */
    @Override
    public void setLandingLinkText(boolean isVisible, String text) {
        linkToLandingLabel.setText(text);
        linkToLandingLabel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMethodOfPaymentEnabled(boolean isEnabled) {
        methodOfPaymentContainer.setEnabled(isEnabled);
    }

    @Override
    public void setPaymentDetailsVisible(boolean isVisible) {
        paymentDetailsContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setServiceEnabled(boolean isEnabled) {
        bookingServiceContainer.setEnabled(isEnabled);
    }

    @Override
    public void setMethodOfPaymentText(String text) {
        methodOfPaymentText.setText(text);
    }

    @Override
    public void setCreditCardProviderImage(int resId) {
        creditCardProviderImage.setImageResource(resId);
    }

    @Override
    public void setMethodOfPaymentIcon(int resId) {
        methodOfPaymentIcon.setImageResource(resId);
    }

    @Override
    public void setMethodOfPaymentTextColor(boolean isError) {
        // An error uses the link colour and a normal state uses the primary text colour.
        methodOfPaymentText.setTextColor(getResources().getColor(isError ? R.color.colorLink : R.color.textPrimary));
    }

    @Override
    public void setBookingServiceContainerVisible(boolean isVisible) {
        bookingServiceContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBookingServiceText(String serviceName, String serviceDescription) {
        TextViewUtils.setText(bookingServiceNameText, serviceName);
        TextViewUtils.setText(bookingServiceDescriptionText, serviceDescription);
    }

    @Override
    public void setFlightTimeText(String text) {
        flightTimeText.setText(text);
    }

    @Override
    public void setFlightExtraDepartureText(String text) {
        flightExtraDepartureText.setText(text);
    }

    @Override
    public void setFlightExtraStatusText(String text) {
        flightExtraStatusText.setText(text);
    }

    @Override
    public void setFlightExtraTimeText(String text) {
        flightExtraTimeText.setText(text);
    }

    @Override
    public void setFlightExtraTimeVisible(boolean isVisible) {
        flightExtraTimeText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the extras row does not shift when the
     * alert toggles.
     */
    @Override
    public void setExtraAlertVisible(boolean isVisible) {
        extraAlertIcon.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setBookerDetails(String name, String phone, String mail) {
        TextViewUtils.setText(bookerNameText, name);
        TextViewUtils.setText(bookerPhoneText, phone);
        TextViewUtils.setText(bookerMailText, mail);
    }

    @Override
    public void setReferencesContainerVisible(boolean isVisible) {
        referencesContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The stop and reference setters forward straight to their adapters, which own the lists and
     * the selection sets.
     */
    @Override
    public void setSelectedStops(Set<BookingStop> selectedStops) {
        stopAdapter.setSelectedStops(selectedStops);
    }

    @Override
    public void setStops(List<BookingStop> bookingStops, boolean isEnabled) {
        stopAdapter.setStops(bookingStops, isEnabled);
    }

    @Override
    public void clearStops() {
        stopAdapter.clear();
    }

    @Override
    public void setSelectedReferences(Set<Reference> selectedReferences) {
        referenceAdapter.setSelectedReferences(selectedReferences);
    }

    @Override
    public void setReferences(List<Reference> references, boolean isEnabled) {
        referenceAdapter.setReferences(references, isEnabled);
    }

    @Override
    public void setPickupLocationVisible(boolean isVisible) {
        pickupLocationContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether the text is ellipsized is only known after layout, so the check is posted. A cut-off
     * address makes the container clickable and shows "read more", and a tap then reaches
     * bookingMapHelper.onPickupLocationClicked.
     */
    @Override
    public void setPickupLocationText(String pickupLocation) {
        pickupLocationText.setText(pickupLocation);
        pickupLocationText.post(() ->{
            boolean isClickable = TextEllipsisUtils.isEllipsized(pickupLocationText);
            pickupLocationContainer.setClickable(isClickable);
            readMoreText.setVisibility(isClickable ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Undoes showExceptionMessage. The banner collapses while each animated height becomes the
     * scroll view's top padding, so the content slides up with it. Stop errors, the payment state
     * and the service error are then reset.
     */
    @Override
    public void resetFields() {
        ViewVisibilityUtils.collapse(informationContainer, animation -> {
            int value = (Integer) animation.getAnimatedValue();
            scrollView.setPadding(0, value, 0, 0);
        });

        stopAdapter.resetErrors();
        methodOfPaymentField.setState(FieldManager.FieldState.NORMAL);
        bookingServiceField.setError(false);
        // The description takes the name text's colour list, so both service lines share the same
        // colour.
        bookingServiceDescriptionText.setTextColor(bookingServiceNameText.getTextColors());
    }

    /**
     * Only the service field is marked as an error here; passport and payment errors have their
     * own methods.
     */
    @Override
    public void setFieldsError() {
        bookingServiceField.setError(true);
        bookingServiceDescriptionText.setTextColor(bookingServiceNameText.getTextColors());
    }

    /**
     * Disabled views do not deliver taps, so the throttled click streams on these containers go
     * quiet while they are disabled.
     */
    @Override
    public void setFieldsEnabled(boolean isEnabled) {
        passengerContainer.setEnabled(isEnabled);
        bookingServiceContainer.setEnabled(isEnabled);
        bookerContainer.setEnabled(isEnabled);
        methodOfPaymentContainer.setEnabled(isEnabled);
        regularPickupTimeContainer.setEnabled(isEnabled);
        stopsRecyclerView.setEnabled(isEnabled);
        addExtrasContainer.setEnabled(isEnabled);
        promoView.setEnabled(isEnabled);
    }

    /**
     * The error text is set first so the banner expands to its full height. The scroll to the top
     * is posted so it runs after layout, and while the banner grows each animated height becomes
     * the top padding, keeping the content below it.
     */
    @Override
    public void showExceptionMessage(BookingException exception) {
        informationText.setText(errorResolver.getErrorMessage(exception));

        scrollView.post(() -> scrollView.smoothScrollTo(0,0));
        ViewVisibilityUtils.expand(informationContainer, animation -> {
            int value = (Integer) animation.getAnimatedValue();
            scrollView.setPadding(0, value, 0, 0);
        });

    }

    @Override
    public View getDragHandleView() {
        return dragHandleView;
    }

    /**
     * A non-empty note shows the notes view and hides the add-note row; null or "" does the
     * reverse, since isNotEmpty is false for both.
     */
    @Override
    public void setNote(String notes) {
        bookingNotes.setNote(notes);
        boolean isVisible = StringUtils.isNotEmpty(notes);
        bookingNotes.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        addNoteContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Removes every stored marker from the map, empties the list and clears the drawn route,
     * leaving the map blank until the next route is drawn.
     */
    @Override
    public void clearAddresses() {
        for (Marker marker : stopMarkers) {
            marker.remove();
        }
        stopMarkers.clear();
        routeMapDrawer.clear();
    }

    /**
     * Linkify turns matching text into links, and LinkTouchMovementMethod makes those links
     * respond to touches.
     */
    @Override
    public void setConfirmationNote(CharSequence text){
        confirmationNoteText.setText(text);

        LinkifyUtils.linkify(confirmationNoteText, getActivity());
        confirmationNoteText.setMovementMethod(new LinkTouchMovementMethod());
    }

    @Override
    public void setConfirmationNoteVisible(boolean isVisible) {
        confirmationNoteText.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    @Override
    public void showProgress() {
        confirmButton.setState(1);
    }

    @Override
    public void hideProgress() {
        confirmButton.setState(0);
    }

    @Override
    public void showProgressDialog() {
        showDialog(ProgressDialogFragment.newInstance());
    }

    @Override
    public void dismissProgressDialog() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void refreshMap() {
        reloadScreen();
    }

    /**
     * The title depends on the exception type: a JudoException gets its own title, any other
     * exception gets the new-booking title. No listener is passed, and the dialog is added under
     * the shared "dialog_" tag.
     */
    @Override
    public void showError(BookingException exception) {
        showChildDialog(CommunicationErrorDialog.newInstance(
                DialogOptions.create()
                        .setException(exception)
                        .setTitle(exception instanceof JudoException ? "judo" : getString(R.string.new_booking)),
                null));
    }

    /**
     * Assumes the host is BookingDetailsActivity; any other host makes the cast throw
     * ClassCastException.
     */
    @Override
    public void cancel() {
        ((BookingDetailsActivity) getActivity()).cancel();
    }

    /**
     * The title shows the booking number when the booking has a remote id, otherwise the
     * new-booking title. Button 0 means proceed and 1 means stay. The dialog's own tag lets
     * onViewStateRestored find it and reattach closeEditorListener after recreation.
     */
    @Override
    public void showCloseEditorDialog(Booking booking) {
        String title = booking.getRemoteId() != null
                ? getString(R.string.booking_number, String.valueOf(booking.getRemoteId()))
                : getString(R.string.new_booking);

        DialogOptions options = DialogOptions.create()
                .setTitle(title)
                .setMessage(getString(R.string.booking_editor_close_dialog_message))
                .addButton(new ButtonItem(getString(R.string.action_proceed), 0))
                .addButton(new ButtonItem(getString(R.string.action_do_not_proceed), 1))
                .setCloseButtonVisible(true);

        showChildDialogWithTag(CommunicationErrorDialog.newInstance(options, closeEditorListener), "close_editor_dialog");
    }

    @Override
    public void onClose() {
        presenter.onCloseRequested();
    }

    /**
     * Adds top padding so map content clears the header, turns off the map toolbar, and consumes
     * marker taps by returning true, which stops the default info window and camera move.
     */
    private void onMapReady(GoogleMap googleMap) {
        googleMap.setPadding(0, (int) getResources().getDimension(R.dimen.small_map_top_padding), 0, 0);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMarkerClickListener(marker -> true);

        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        // The global layout listener stays registered, so mapReadySubject may emit on every layout
        // pass. As a BehaviorSubject it hands its latest value to later subscribers.
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(() ->
                    mapReadySubject.onNext(null));
        }
    }

    /**
     * combineLatest emits only once both the map-ready event and at least one layout event have
     * arrived, then again whenever either emits. Callers take first() to act once per request.
     */
    private Observable<GoogleMap> getMapObservable() {
        return Observable.combineLatest(mapEvents.mapReady(), mapReadySubject, (googleMap, aVoid) -> googleMap);
    }

    /**
     * Arguments survive fragment recreation, unlike constructor parameters. The booking travels as
     * a Parcelable and the response time as a Serializable. openMethodOfPayment is handed to the
     * presenter as setOpenMethodOfPayment.
     */
    public static BookingConfirmFragment newInstance(Booking booking, ResponseTimeRange responseTime, boolean openMethodOfPayment) {

        Bundle args = new Bundle();
        args.putParcelable(ARG_BOOKING, booking);
        args.putSerializable(ARG_RESPONSE_TIME, responseTime);
        args.putBoolean(ARG_OPEN_MOP, openMethodOfPayment);

        // The fragment is created with an empty constructor and gets its data only from the
        // arguments bundle, which onViewCreated reads back.
        BookingConfirmFragment fragment = new BookingConfirmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When a dialog tagged "dialog_" is open, the back press goes to that dialog if it is a
     * BaseDialogFragment, and is dropped otherwise. With no such dialog the presenter handles it.
     * Both paths return true, so the host never handles back itself while this fragment is shown.
     */
    @Override
    public boolean onBackPressed() {
        if (getChildFragmentManager().findFragmentByTag("dialog_") != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("dialog_");
            if (fragment instanceof BaseDialogFragment) {
                ((BaseDialogFragment) fragment).onBackPressed();
            }
        } else {
            presenter.onBackPressed();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the options menu of the host's support action bar.
        setHasOptionsMenu(true);
    }

    /**
     * initViews has to run before ViewBinder.bind, and the view returned is whatever bind returns,
     * not necessarily the inflated one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.f_booking_confirm, container, false);

        initViews(convertView, savedInstanceState);

        return ViewBinder.bind(convertView, this);
    }

    /**
     * Order matters here. Helpers are initialised before the presenter receives them, and
     * presenter.init runs before the binder reads the presenter's booking stream. The booking
     * reaches the stop adapter before start, and attachView comes before start, so the view is
     * attached when start runs. The open-payment flag is passed after start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookingMapHelper.init(bookingPropertiesProvider, ConfigurationProvider.getInstance().getConfiguration(), loginManager, serverSettings);
        bookingDataHelper.init(bookingDatabaseHelper, priceService);

        presenter.setMapHelper(bookingMapHelper);
        presenter.setDataHelper(bookingDataHelper);
        presenter.init(creditCardPolicy, bookingDatabaseHelper, wsClient, creditCardManager, syncNotificator, bookingPropertiesProvider, loginManager, judoSettings, ConfigurationProvider.getInstance().getConfiguration(), moneyBackService);
        // mapEvents is built in initViews, which runs from onCreateView, so it already exists when
        // this subscription is made.
        mapEvents.mapReady().subscribe(this::onMapReady);

        binder.bind(presenter.getBookingObservable(), ConfigurationProvider.getInstance().getConfiguration());

        // getArguments() is only non-null when the fragment was built with newInstance; any other
        // construction fails here.
        booking = getArguments().getParcelable(ARG_BOOKING);
        stopAdapter.setBooking(booking);
        ResponseTimeRange time = (ResponseTimeRange) getArguments().getSerializable(ARG_RESPONSE_TIME);
        presenter.attachView(this);
        presenter.start(booking, time);

        addCreditCardPresenter.setDependencies(wsClient, creditCardManager, bookingPropertiesProvider, loginManager);
        presenter.setOpenMethodOfPayment(getArguments().getBoolean(ARG_OPEN_MOP));
    }

    /**
     * Finds and caches every view, sets up both lists, the toolbar, the app bar colours and the
     * map fragment, and wires each tap to the presenter. It also creates mapEvents, which
     * onViewCreated depends on.
     */
    private void initViews(View convertView, Bundle savedInstanceState) {
        stopsRecyclerView = convertView.findViewById(R.id.stops);
        // Nested scrolling is off so the stop list scrolls with the surrounding NestedScrollView
        // instead of on its own.
        stopsRecyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager stopLayoutManager = new LinearLayoutManager(convertView.getContext());
        stopsRecyclerView.setLayoutManager(stopLayoutManager);
        stopAdapter = new StopListAdapter(true);
        stopsRecyclerView.addItemDecoration(new ItemDividerDecoration(convertView.getContext(), stopLayoutManager.getOrientation(),
                R.drawable.divider));
        // Stop reordering runs only when the stopReorderEnabled bool resource is true. Each move
        // sends the adapter positions it swaps, so dragging from 0 to 2 reports a move from 0 to
        // 2, and the end of the drag is reported separately.
        if (getResources().getBoolean(R.bool.stopReorderEnabled)) {
            DragHelper.observeDrag(stopsRecyclerView, stopAdapter.getItems()).subscribe(action -> {
                if (action instanceof DragHelper.ItemMoved) {
                    DragHelper.ItemMoved move = (DragHelper.ItemMoved) action;
                    presenter.onStopMoved(move.getFrom().getAdapterPosition(), move.getTo().getAdapterPosition());
                } else if (action instanceof DragHelper.DragFinished) {
                    presenter.onStopDragFinished();
                }
            });
        }
        stopAdapter.itemClicks()
                .compose(ClickTransformers.throttleClicks())
                .filter(holder -> holder.getAdapterPosition() > -1)
                .subscribe(holder -> presenter.onStopClicked(holder.getAdapterPosition()));
        stopAdapter.removeClicks()
                .compose(ClickTransformers.throttleClicks())
                .subscribe(holder -> presenter.onStopRemoveClicked(holder.getAdapterPosition()));
        // Each emitted handle overwrites the last, so dragHandleView always refers to the most
        // recent one.
        stopAdapter.dragHandleViews()
                .subscribe(handle -> {
                    dragHandleView = handle;
                });
        stopsRecyclerView.setAdapter(stopAdapter);

        // The reference list follows the same pattern as the stop list but without drag support;
        // delete and item taps hand the Reference itself to the presenter.
        referencesRecyclerView = convertView.findViewById(R.id.references);
        referencesRecyclerView.setLayoutManager(new LinearLayoutManager(convertView.getContext()));
        referenceAdapter = new ReferenceListAdapter(true);
        referencesRecyclerView.addItemDecoration(new ItemDividerDecoration(convertView.getContext(), stopLayoutManager.getOrientation(),
                R.drawable.divider));
        referenceAdapter.deleteClicks()
                .compose(ClickTransformers.throttleClicks())
                .subscribe(reference -> presenter.onReferenceDeleted(reference));
        referenceAdapter.itemClicks()
                .compose(ClickTransformers.throttleClicks())
                .subscribe(reference -> presenter.onReferenceClicked(reference));
        referencesRecyclerView.setAdapter(referenceAdapter);

        // The information banner is hidden by default and opened by showExceptionMessage, then
        // closed by resetFields.
        informationContainer = convertView.findViewById(R.id.information_container);
        informationText = informationContainer.findViewById(R.id.information);

        promoView = convertView.findViewById(R.id.promo_view);
        addStopText = convertView.findViewById(R.id.add_stop);
        addExtrasText = convertView.findViewById(R.id.add_extras_text);

        bookingExtrasContainer = convertView.findViewById(R.id.booking_extras_container);
        bookingExtrasText = convertView.findViewById(R.id.booking_extras);
        extraAlertIcon = convertView.findViewById(R.id.extra_alert);

        addNoteContainer = convertView.findViewById(R.id.container_add_note);
        addNoteText = convertView.findViewById(R.id.add_note);

        orLabelText = convertView.findViewById(R.id.text_or_label);
        bookingNotes = convertView.findViewById(R.id.container_booking_notes);
        referencesContainer = convertView.findViewById(R.id.references_container);
        addStopOrNotesLayout = convertView.findViewById(R.id.layout_add_stop_or_notes);

        flightInformationContainer = convertView.findViewById(R.id.flight_information_container);
        flightInformationText = convertView.findViewById(R.id.flight_information);
        flightExtraTimeText = convertView.findViewById(R.id.flight_extra_time);
        regularPickupTimeContainer = convertView.findViewById(R.id.regular_pickup_time_container);
        noFlightPickupTimeContainer = convertView.findViewById(R.id.no_flight_pickup_time_container);
        flightTimeText = convertView.findViewById(R.id.flight_time);
        flightExtraDepartureText = convertView.findViewById(R.id.flight_extra_departure);
        flightExtraStatusText = convertView.findViewById(R.id.flight_extra_status);
        pickupTimeText = convertView.findViewById(R.id.pickup_time);
        pickupTimeIcon = convertView.findViewById(R.id.ic_pickup_time);
        linkToLandingLabel = convertView.findViewById(R.id.label_link_to_landing);
        passengerContainer = convertView.findViewById(R.id.passenger_container);
        passengersText = convertView.findViewById(R.id.passengers);
        addExtrasContainer = convertView.findViewById(R.id.add_extras);
        methodOfPaymentContainer = convertView.findViewById(R.id.method_of_payment_container);
        paymentDetailsContainer = convertView.findViewById(R.id.container_payment_details);
        bookingPassengersContainer = convertView.findViewById(R.id.booking_passengers_container);
        methodOfPaymentText = convertView.findViewById(R.id.method_of_payment);
        methodOfPaymentIcon = convertView.findViewById(R.id.ic_method_of_payment);
        methodOfPaymentErrorIcon = convertView.findViewById(R.id.ic_method_of_payment_error);
        // The payment field uses the payment icon where the other fields use an "empty" icon, plus
        // its own error icon.
        methodOfPaymentField = FieldManager.create(methodOfPaymentText, false, methodOfPaymentIcon, methodOfPaymentErrorIcon);
        creditCardProviderImage = convertView.findViewById(R.id.credit_card_provider);
        bookingServiceContainer = convertView.findViewById(R.id.booking_service_container);
        bookingServiceNameText = convertView.findViewById(R.id.booking_service_name);
        bookingServiceDescriptionText = convertView.findViewById(R.id.booking_service_description);
        serviceErrorIcon = convertView.findViewById(R.id.icon_service_error);
        serviceEmptyIcon = convertView.findViewById(R.id.icon_service_empty);
        bookingServiceField = FieldManager.create(bookingServiceNameText, false, serviceEmptyIcon, serviceErrorIcon);
        bookerContainer = convertView.findViewById(R.id.booker_container);
        bookerNameText = convertView.findViewById(R.id.booker_name);
        bookerPhoneText = convertView.findViewById(R.id.booker_phone);
        bookerMailText = convertView.findViewById(R.id.booker_mail);
        confirmContainer = convertView.findViewById(R.id.action_confirm_container);
        confirmButton = convertView.findViewById(R.id.action_confirm);
        confirmSpace = convertView.findViewById(R.id.action_confirm_space);

        confirmationNoteText = convertView.findViewById(R.id.confirmation_note);
        passengersAndExtrasHeader = convertView.findViewById(R.id.header_passengers_and_extras);

        passportContainer = convertView.findViewById(R.id.booker_passport_container);
        passportText = convertView.findViewById(R.id.text_passport);
        passportErrorIcon = convertView.findViewById(R.id.icon_passport_error);
        passportEmptyIcon = convertView.findViewById(R.id.icon_passport_empty);
        passportField = FieldManager.create(passportText, false, passportEmptyIcon, passportErrorIcon);
        scrollView = convertView.findViewById(R.id.scroll_view);

        fareAndLoyaltyContainer = convertView.findViewById(R.id.container_fare_and_loyalty);
        loyaltyCardFilledContainer = convertView.findViewById(R.id.container_loyalty_card_filled);
        loyaltyCardAmountText = convertView.findViewById(R.id.text_loyalty_card_amount);
        loyaltyCardAmountSmallText = convertView.findViewById(R.id.text_loyalty_card_amount_small);
        fareAmountText = convertView.findViewById(R.id.text_fare_amount);
        loyaltyCardLabel = convertView.findViewById(R.id.text_loyalty_card_label);
        payByLoyaltyCardView = convertView.findViewById(R.id.text_pay_by_loyalty_card);

        pickupLocationContainer = convertView.findViewById(R.id.container_pickup_location);
        pickupLocationText = convertView.findViewById(R.id.text_pickup_location);
        readMoreText = convertView.findViewById(R.id.text_read_more);
        moreVehiclesNoteText = convertView.findViewById(R.id.booking_more_vehicles_note);

        // The navigation icon is a clear/close icon. The support action bar shows home-as-up but
        // not its own title, so setToolbarTitle writes to this toolbar instead.
        toolbar = (EchoToolbar) convertView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);

        getBaseActivity().setSupportActionBar(toolbar.getToolbar());
        androidx.appcompat.app.ActionBar actionBar = getBaseActivity().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Must run after the layout is inflated, since it looks up the collapsing toolbar inside
        // convertView.
        setCollapsingToolbarMinHeight(convertView);

        appBarLayout = convertView.findViewById(R.id.app_bar_layout);
        // The toolbar turns solid white once the app bar is fully collapsed and shows the gradient
        // background in every other state.
        AppBarLayoutHelper.from(appBarLayout)
                .addStateListener(state -> {
                    if (state == AppBarLayoutHelper.StateListener.State.COLLAPSED) {
                        toolbar.setBackgroundColor(Color.WHITE);
                    } else {
                        toolbar.setBackground(androidx.core.content.ContextCompat.getDrawable(appBarLayout.getContext(), R.drawable.toolbar_gradient_background));
                    }
                });

        // Keep the spacer as tall as the floating confirm container
        com.jakewharton.rxbinding.view.RxView.layoutChanges(confirmContainer).subscribe(aVoid -> {
            // The spacer's height is copied from the confirm container, so the end of the
            // scrolling content is not hidden beneath it. The new layout is asked for after this
            // layout pass, which would drop a request made during it.
            confirmSpace.getLayoutParams().height = confirmContainer.getHeight();
            confirmSpace.post(confirmSpace::requestLayout);
        });


        SupportMapFragment fragment;

        // On first creation the map fragment is added with commitNow, which runs the transaction
        // at once, so it exists before MapEvents wraps it. After recreation the child fragment
        // manager has already restored it, so it is found by tag instead.
        if (savedInstanceState == null) {
            fragment = SupportMapFragment.newInstance();

            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.map_container, fragment, MAP_FRAGMENT_TAG);
            t.commitNow();

        } else {
            fragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        }

        mapEvents = new MapEvents(fragment);

        // Every tap target below goes through throttleClicks, so a rapid double tap does not open
        // an editor or confirm twice.
        com.jakewharton.rxbinding.view.RxView.clicks(addExtrasContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onAddExtrasClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(promoView)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onPromoClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(addStopText)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onAddStopClicked());

        // Taps on the add-note text and on the notes view itself both open the notes editor.
        Observable.merge(
                com.jakewharton.rxbinding.view.RxView.clicks(addNoteText),
                com.jakewharton.rxbinding.view.RxView.clicks(bookingNotes))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onNotesClicked());

        com.jakewharton.rxbinding.view.RxView.clicks(passengerContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onPassengersClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(bookingServiceContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onBookingServiceClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(bookerContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onBookerClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(methodOfPaymentContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onMethodOfPaymentClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(confirmButton)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onConfirmClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(linkToLandingLabel)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onLinkToLandingClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(flightInformationContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onFlightInformationClicked());
        // Pickup location taps go to the map helper, not the presenter; they only arrive while
        // setPickupLocationText has made the container clickable.
        com.jakewharton.rxbinding.view.RxView.clicks(pickupLocationContainer)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> bookingMapHelper.onPickupLocationClicked());
        // The loyalty amount and its label share one handler.
        Observable.merge(
                com.jakewharton.rxbinding.view.RxView.clicks(loyaltyCardAmountText),
                com.jakewharton.rxbinding.view.RxView.clicks(loyaltyCardLabel))
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onLoyaltyCardAmountClicked());
        com.jakewharton.rxbinding.view.RxView.clicks(payByLoyaltyCardView)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(aVoid -> presenter.onPayByLoyaltyCardClicked());
    }

    /**
     * A close-editor dialog restored by the fragment manager is given closeEditorListener again,
     * so its buttons reach this fragment instance.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag("close_editor_dialog");
        if (fragmentByTag != null) {
            ((CommunicationErrorDialog) fragmentByTag).setListener(closeEditorListener);
        }
    }

    /**
     * Each editor's result is handled only with RESULT_OK and read from fixed extra keys before
     * going to the matching presenter method. Promo results work differently. Missing primitive
     * extras fall back to their defaults, so a passengers result without "data" reports 0. Unknown
     * request codes go to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case PASSENGERS_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onPassengersSelected(data.getIntExtra("data", 0));
                }
                break;

            case BOOKING_EXTRA_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onBookingExtrasSelected(data.getParcelableArrayListExtra("data"));
                }
                break;

            case BOOKING_NOTES_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onNotesEntered(data.getStringExtra("data"));
                }
                break;

            case BOOKER_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onBookerEdited(data.getParcelableExtra("data"));
                }
                break;

            case METHOD_OF_PAYMENT_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onMethodOfPaymentSelected(data.getParcelableExtra("data"));
                }
                break;

            // The pickup-time editor returns several extras: date, hold-off with default 0,
            // whether the time is linked, flight number, departure airport and the stop.
            case PICKUP_TIME_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onPickupTimeSelected(data.getParcelableExtra("date"), data.getIntExtra("hold_off", 0),
                            data.getBooleanExtra("linked", false),
                            data.getStringExtra("flight_number"),
                            data.getStringExtra("departureAirport"),
                            data.getParcelableExtra("booking_stop"));
                }
                break;

            case ADDRESS_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onAddressSelected(data.getParcelableExtra("data"));
                }
                break;

            case ADD_STOP_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onStopAddressSelected(data.getParcelableExtra("data"),
                            data.getParcelableExtra("extra_booking_stop"));
                }
                break;

            case ADD_STOP_OR_NOTES_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onAddressResult(data.getParcelableExtra("data"));
                }
                break;

            // A promo result counts only when it carries a booking. OK applies the promo, CANCELED
            // removes it, and any other result code is ignored.
            case PROMO_RC:
                if (data != null) {
                    Booking booking = data.getParcelableExtra("data");
                    if (booking != null) {
                        if (resultCode == Activity.RESULT_OK) {
                            presenter.onPromoApplied(booking);
                        }
                        if (resultCode == Activity.RESULT_CANCELED) {
                            presenter.onPromoRemoved(booking);
                        }
                    }
                }
                break;

            // The date and trip type travel as Serializable extras and are cast back to their
            // types here.
            case FLIGHT_DETAILS_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onFlightDetailsSelected((Date) data.getSerializableExtra("date"),
                            data.getStringExtra("flight_number"),
                            data.getParcelableExtra("address"),
                            data.getStringExtra("counterpartAirport"),
                            (AirportTripType) data.getSerializableExtra("airportTripType"));
                }
                break;

            case REFERENCE_RC:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onReferenceEdited(data.getParcelableExtra("data"));
                }
                break;

            // The amount chosen in the loyalty-card editor, with 0.0 when the extra is absent.
            case PAY_BY_LOYALTY_CARD:
                if (resultCode == Activity.RESULT_OK) {
                    presenter.onLoyaltyCardAmountSelected(data.getDoubleExtra("extra_loyalty_card_amount", 0.0));
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A message is shown by the base fragment and is also handed to the add-card presenter.
     */
    @Override
    public void showMessage(String message) {
        super.showMessage(message);
        addCreditCardPresenter.showMessage(message);
    }

    @Override
    public void setLoadingVisible(boolean isVisible) {

    }

    @Override
    public void close() {
        // The card is added from this screen, which stays open.
    }

    /**
     * A card added through the add-card presenter is confirmed with a success dialog on this
     * screen.
     */
    @Override
    public void onSuccess() {
        showChildDialog(SuccessDialogFragment.newInstance(getString(R.string.added_card), getString(R.string.add_card_text), null));
    }

    /**
     * The base class handles cancel first, and then the add-card presenter is told about it.
     */
    @Override
    public void onCancel() {
        super.onCancel();
        addCreditCardPresenter.onCancel();
    }

    /**
     * The single OK button has id 1 and leads to onMessageDialogConfirmed. A button value of -1
     * leads to onMessageDialogClosed, and any other value does nothing.
     */
    @Override
    public void showMessageDialog(String message) {
        CommunicationErrorDialog dialog = CommunicationErrorDialog.newInstance(DialogOptions.create().setMessage(message)
                        .addButton(new ButtonItem(getString(R.string.ok), 1)),
                button -> {
                    if (button == 1) {
                        presenter.onMessageDialogConfirmed();
                    } else if (button == -1) {
                        presenter.onMessageDialogClosed();
                    }
                });
        showChildDialog(dialog);
    }

    //<editor-fold desc="View listeners">

    private CommunicationErrorDialog.Listener closeEditorListener = button -> {
        if (button == 0) {
            cancel();
        }
    };

    @Override
    public void onAddressRequested() {
        presenter.onAddressRequested();
    }

    /**
     * The device's last known location goes to the presenter along with the request.
     */
    @Override
    public void onPickupLocationRequested() {
        presenter.onPickupLocationRequested(AppUtils.getLastKnownLocation(getActivity()));
    }


    //</editor-fold>


    //<editor-fold desc="Activity navigation">

    @Override
    public void openNotes(String notes) {
        // Activities are started from the fragment, so their results come back to this fragment's
        // onActivityResult under the given request code.
        startActivityForResult(InputActivity.createIntent(getActivity(),
                getString(R.string.title_booking_notes), notes), BOOKING_NOTES_RC);
    }

    @Override
    public void openReference(Reference reference) {
        startActivityForResult(ReferencesActivity.createIntent(getActivity(), reference), REFERENCE_RC);
    }


    @Override
    public void openBookingExtras(Booking booking) {
        // Only the booking's extras are passed to the editor, and the edited list comes back as
        // the "data" extra.
        startActivityForResult(BookingExtrasActivity.createIntent(getActivity(),
                booking.getBookingExtras()), BOOKING_EXTRA_RC);
    }

    @Override
    public void openPromo(Booking booking, boolean isAddMode) {
        startActivityForResult(PromoActivity.createIntent(getActivity(), isAddMode, booking), PROMO_RC);
    }

    /**
     * Started without a request code, so onActivityResult receives nothing from this screen.
     */
    @Override
    public void openAddCreditCard() {
        startActivity(AddCreditCardActivity.createIntent(getActivity(), false, true));
    }

    @Override
    public void openBookerEditor(Passenger passenger) {
        startActivityForResult(BookerEditorActivity.createIntent(getActivity(), passenger), BOOKER_RC);
    }

    @Override
    public void openTransferFlightDetails(String flightNumber, Date date) {
        startActivityForResult(TransferFlightDetailsActivity
                .createIntent(getBaseActivity(), flightNumber, date), FLIGHT_DETAILS_RC);
    }

    /**
     * Shows the full pickup-location text; no result is expected.
     */
    @Override
    public void openPickupLocationText(String pickupLocationText) {
        startActivity(FullScreenTextActivity.createIntent(getBaseActivity(), getString(R.string.pickup_location_title), pickupLocationText));
    }

    @Override
    public void openMethodOfPaymentSelector(MethodOfPayment selectedMethodOfPayment) {
        startActivityForResult(MethodOfPaymentSelectorActivity
                .createIntent(getActivity(), selectedMethodOfPayment), METHOD_OF_PAYMENT_RC);
    }

    @Override
    public void openPassengersEditor(int adultSeatsNeeded, int childSeatsNeeded) {
        startActivityForResult(PassengersEditorActivity
                .createIntent(getActivity(), adultSeatsNeeded, childSeatsNeeded), PASSENGERS_RC);
    }

    @Override
    public void openAddressForResult(Booking booking, BookingStop stop, int addressType) {
        // Results from this address screen arrive under ADD_STOP_OR_NOTES_RC and go to
        // presenter.onAddressResult.
        startActivityForResult(AddressActivity
                .createIntent(getActivity(), booking, stop, addressType, false), ADD_STOP_OR_NOTES_RC);
    }

    /**
     * Logs the screen with a type code: 1 gives "PU", 2 gives "DO" and anything else gives
     * "otherAddress". Editing an existing address uses ADDRESS_RC and reaches onAddressSelected;
     * adding uses ADD_STOP_RC and reaches onStopAddressSelected. For example, type 2 when adding
     * logs "DO" and uses ADD_STOP_RC.
     */
    @Override
    public void openAddressSelection(Booking booking, BookingStop stop, int addressType, boolean isEditCase) {
        String addressTypeCode = addressType == 1 ? "PU" : addressType == 2 ? "DO" : "otherAddress";
        AnalyticsParams analyticsParams = new AnalyticsParams();
        analyticsParams.putString("type", addressTypeCode);
        AnalyticsLogger.logEvent("Screen_SetAddress", analyticsParams.build());
        startActivityForResult(AddressActivity
                .createIntent(getActivity(), booking, stop, addressType, false), isEditCase ? ADDRESS_RC : ADD_STOP_RC);
    }

    @Override
    public void openPickupTime(BookingDate date, BookingStop stop, int holdOff, long responseTimeout,
                               boolean isFlightScanned, String flightNumber) {
        // Edit and confirm modes are always on from this screen. stop must be non-null because its
        // flight delay is read.
        PickupTimeArguments.Builder builder = PickupTimeArguments.builder();
        builder.setDate(date);
        builder.setEditMode(true);
        builder.setFlightScanned(isFlightScanned);
        builder.setStop(stop);
        builder.setHoldOff(holdOff);
        builder.setResponseTimeout(responseTimeout);
        builder.setConfirmMode(true);
        builder.setFlightNumber(flightNumber);
        builder.setFlightDelay(stop.getFlightDelay());
        PickupTimeArguments arguments = builder.build();
        startActivityForResult(PickupTimeActivity.createIntent(getActivity(), arguments), PICKUP_TIME_RC);
    }

    @Override
    public void openPayByLoyaltyCard(LoyaltyCard loyaltyCard, double loyaltyCardAmount, double totalPrice) {
        // The chosen amount returns as "extra_loyalty_card_amount" under PAY_BY_LOYALTY_CARD.
        startActivityForResult(PayByLoyaltyCardActivity
                .createIntent(getBaseActivity(), loyaltyCard, loyaltyCardAmount, totalPrice), PAY_BY_LOYALTY_CARD);
    }

    //</editor-fold>


    @Override
    public void showRegisterCardError() {
        // The error string is wrapped in a BookingException so it goes through the same dialog as
        // other booking errors.
        showError(new BookingException(getString(R.string.error_register_card)));
    }

    @Override
    public void showServicesDialog(Booking booking, List<BookingService> bookingServices) {
        // The dialog is shown first, and each selection it emits is then passed to the presenter.
        ServicesDialogFragment servicesDialogFragment = ServicesDialogFragment.newInstance(booking, bookingServices, this);
        showChildDialog(servicesDialogFragment);
        servicesDialogFragment
                .observeSelection()
                .subscribe(selection -> presenter.onServiceSelected(selection));
    }

    @Override
    public void showErrorMessage(String message) {
        // The message is formatted by the base class, then shown through the common error dialog.
        showError(new BookingException(formatErrorMessage(message)));
    }

    @Override
    public MoneyBackService getMoneyBackService() {
        return moneyBackService;
    }

    @Override
    public Long getBookingRemoteId() {
        // Null before onViewCreated reads the arguments, and also when the booking has no remote
        // id yet.
        return booking != null ? booking.getRemoteId() : null;
    }

    @Override
    public JudoSettings getJudoSettings() {
        return judoSettings;
    }

    @Override
    public void onPaymentResult(PaymentResult result) {
        // After the base class handles the payment result, the card from that result is saved
        // through the add-card presenter.
        super.onPaymentResult(result);
        addCreditCardPresenter.saveJudoCard(result);
    }

    @Override
    public void show3dsDialog(DialogFragment dialog) {
        // The 3DS dialog goes into the child fragment manager under its own tag, so it is not
        // treated as a "dialog_" dialog by onBackPressed.
        dialog.show(getChildFragmentManager(), "JUDO_3DS");
    }

    @Override
    public void showLinkState() {
        // Switches the payment field to its link look; resetFields brings it back to NORMAL.
        methodOfPaymentField.setState(FieldManager.FieldState.LINK);
    }

    @Override
    public void showPassportError() {
        passportField.setError(true);
        passportText.setText(R.string.passport_id);
    }

    @Override
    public void showMethodOfPaymentError() {
        methodOfPaymentField.setError(true);
    }

    /**
     * The camera fit uses the map container's current width and height plus 20 dp of padding, so
     * getView() must still be non-null when the map emits. The returned markers replace
     * stopMarkers, which lets clearAddresses remove them later.
     */
    @Override
    public void showRouteWithStops(List<LatLng> stops, List<LatLng> endPoints) {
        // first() takes one combined map emission, so each call draws once, as soon as the map is
        // ready and laid out.
        getMapObservable().first().subscribe(googleMap -> {
            RouteMapDrawer.RouteResult result = routeMapDrawer.drawRouteWithStops(endPoints, googleMap);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(result.getBounds(),
                    getView().findViewById(R.id.map_container).getWidth(),
                    getView().findViewById(R.id.map_container).getHeight(),
                    AppUtils.dpToPx(20.0F)));
            stopMarkers = result.getMarkers();
        });
    }

    @Override
    public void showRoute(List<LatLng> endPoints) {
        // The markers are stored before the camera move. The camera only moves when the drawer
        // returns bounds, so a route with no bounds keeps its markers but leaves the camera where
        // it was.
        getMapObservable().first().subscribe(googleMap -> {
            RouteMapDrawer.RouteResult result = routeMapDrawer.drawRoute(googleMap, endPoints);
            stopMarkers = result.getMarkers();
            if (result.getBounds() != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(result.getBounds(),
                        getView().findViewById(R.id.map_container).getWidth(),
                        getView().findViewById(R.id.map_container).getHeight(),
                        AppUtils.dpToPx(20.0F)));
            }
        });
    }

    /**
     * Leaves add mode and shows the voucher's formatted discount and its description.
     */
    @Override
    public void showPromo(Voucher voucher) {
        promoView.setAddMode(false);
        promoView.setPromoText(getString(R.string.promo_code_discount, ResourceStrings.formatDiscount(voucher)));
        promoView.setPromoDescriptionText(voucher.getDescription());
    }

    /**
     * Assumes the host is BookingDetailsActivity; the updated booking goes to it, not to the
     * presenter.
     */
    @Override
    public void updateBooking(Booking booking) {
        ((BookingDetailsActivity) getActivity()).updateBooking(booking);
    }

}
