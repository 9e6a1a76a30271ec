/*
 * Presents the available booking services in a swipeable pager, with the booking's current service
 * preselected. The confirmed choice is emitted through observeSelection together with the
 * presenter's response time range. Page swipes feed selectedService and the booking's pickup stop
 * feeds pickupLocation; both subjects go to ServicesPresenter. The presenter reports back through
 * the ServicesView callbacks, which toggle the action button and the adapter's error and progress
 * states. injectViews runs from onCreateView, and the presenter is set up afterwards in
 * onViewCreated.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import com.arellomobile.mvp.MvpDelegate;
import com.arellomobile.mvp.presenter.InjectPresenter;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.support.v4.view.RxViewPager;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.log.Logger;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Booking;
import com.valmelia.booking.lib.model.BookingService;
import com.valmelia.booking.lib.model.ResponseTimeRange;
import com.valmelia.booking.lib.model.ServiceSelection;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.ServicesAdapter;
import com.valmelia.booking.lib.ui.activities.booking.map.adapter.delegate.FullServiceAdapterDelegate;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesPresenter;
import com.valmelia.booking.lib.ui.activities.common.availability.ServicesView;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.LatLng2;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;
import com.valmelia.booking.lib.utils.views.ViewExtensionsKt;

import com.valmelia.booking.lib.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class ServicesDialogFragment extends BaseDialogFragment implements ServicesView {

    private static final String TAG = ServicesDialogFragment.class.getName();

    private ViewPager pager;
    private Button actionButton;
    private ServicesAdapter adapter;
    /**
     * Created with no initial value: subscribers to observeSelection get the latest confirmed
     * selection, and nothing before the first confirm.
     */
    private BehaviorSubject<ServiceSelection> selections = BehaviorSubject.create();

    /**
     * Both are passed to the presenter as sources. Being BehaviorSubjects, they replay the latest
     * value to anyone who subscribes after it was pushed.
     */
    private BehaviorSubject<LatLng2> pickupLocation = BehaviorSubject.create();
    private BehaviorSubject<BookingService> selectedService = BehaviorSubject.create();

    /**
     * Held only in this field; the start and stop callbacks check it for null.
     */
    private BookingListener listener;

    @Inject
    WsClient wsClient;

    @InjectPresenter
    ServicesPresenter presenter;

    public static ServicesDialogFragment newInstance(Booking booking, List<BookingService> services, BookingListener listener) {
        Bundle args = new Bundle();
        args.putParcelable("arg_booking", booking);
        // Copied into an ArrayList because putParcelableArrayList requires that type.
        args.putParcelableArrayList("arg_services", new ArrayList<>(services));
        ServicesDialogFragment fragment = new ServicesDialogFragment();
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    private void injectViews(View root) {
        pager = root.findViewById(R.id.pager);
        // Page geometry is set before the adapter is attached.
        setupViewPager(pager);

        List<BookingService> services = getArguments().getParcelableArrayList("arg_services");
        Booking booking = getArguments().getParcelable("arg_booking");

        // This local shadows the selectedService field. The preselection lambda below compares
        // against it, while the field is reached later through ServicesDialogFragment.this.
        BookingService selectedService = booking.getServiceRecord();
        adapter = new ServicesAdapter<>(new FullServiceAdapterDelegate());
        // Tapping a page scrolls the pager to it with animation.
        adapter.setOnClickListener(position -> pager.setCurrentItem(position, true));
        pager.setAdapter(adapter);
        adapter.setData(services);
        // A limit equal to the page count keeps every page instantiated instead of recycled as the
        // user swipes.
        pager.setOffscreenPageLimit(adapter.getCount());
        // Preselects the page whose remote id matches the booking's service record.
        pager.setCurrentItem(KeyboardUtils.indexOf(services, s -> s.getRemoteId() == selectedService.getRemoteId()));

        toolbar = (EchoToolbar) root.findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.service));
        Drawable navIcon = ContextCompat.getDrawable(root.getContext(), R.drawable.ic_arrow);
        DrawableCompat.setTint(navIcon, ContextCompat.getColor(root.getContext(), R.color.colorAccent));
        toolbar.getToolbar().setNavigationIcon(navIcon);
        // The back arrow only dismisses; no selection is emitted.
        toolbar.getToolbar().setNavigationOnClickListener(view -> dismissDialog());

        actionButton = root.findViewById(R.id.action_set);
        // On confirm, the dialog is dismissed first. Then the item on the pager's current page is
        // read and pushed to selections together with the presenter's current response time range.
        RxView.clicks(actionButton)
                .compose(ClickTransformers.throttleClicks())
                .doOnNext(ignored -> dismissDialog())
                .map(ignored -> adapter.getItem(pager.getCurrentItem()))
                .subscribe(value -> selections.onNext(new ServiceSelection(value, presenter.getResponseTimeRange())));

        // RxBinding emits the current page on subscription, so the preselected service reaches
        // selectedService right away, followed by every later swipe.
        RxViewPager.pageSelections(pager)
                .map(position -> adapter.getItem(position))
                .subscribe(service -> {
                    // Qualified with the class name to reach the field rather than the shadowing
                    // local.
                    ServicesDialogFragment.this.selectedService.onNext(service);
                });
    }

    private void setupViewPager(ViewPager pager) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // Side padding plus a negative page margin let the neighbouring pages show at the edges.
        float width = metrics.widthPixels;
        // Example: on a screen 1080 px wide, margin is (int)(0.0952381 × 1080) = 102 px of padding
        // per side. pageMargin is (int)(0.25 × 102) = 25, so the page gap becomes -25 px.
        int margin = (int) (0.0952381f * width);
        int pageMargin = (int) ((0.25f) * margin);
        pager.setPageMargin(-pageMargin);
        pager.setPadding(margin, 0, margin, 0);
        // Lets neighbouring pages draw inside the padding instead of being clipped.
        pager.setClipToPadding(false);
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public Observable<ServiceSelection> observeSelection() {
        return selections;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.f_services, container, false);
        injectViews(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Booking booking = getArguments().getParcelable("arg_booking");

        presenter.init(wsClient);
        presenter.setAddressPicked(true);
        presenter.attachBooking(booking);
        presenter.setSources(pickupLocation, selectedService);
        presenter.onStart();

        // The pickup location is pushed only after the presenter has started with its sources, and
        // only when the booking has a pickup stop.
        Address pickupAddress = booking.getPickupStop();
        if (pickupAddress != null) {
            pickupLocation.onNext(new LatLng2(pickupAddress.getLatitude(), pickupAddress.getLongitude()));
        }
    }

    /**
     * Shared by the three error callbacks: it marks the adapter's pages as failed and disables
     * confirming. Only setAvailable enables the button again.
     */
    public void showErrorState() {
        adapter.setError(true, pager);
        actionButton.setEnabled(false);
    }

    @Override
    protected void setupInsets(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Insets go to this dialog's toolbar only when it exists and hasToolbar reports none
            // for the hosting activity; otherwise nothing is applied.
            if (toolbar != null && !ViewExtensionsKt.hasToolbar(this.getActivity())) {
                toolbar.applyWindowInsets(insets, v);
            }
            return insets;
        });
    }

    @Override
    public void showError(BookingException ex) {
        showErrorState();
    }

    @Override
    public void showWarning(String warning, boolean callable) {
        showErrorState();
    }

    @Override
    public void showCheckBookingAvailabilityError(boolean prebookable) {
        showErrorState();
    }

    @Override
    public void setAvailable() {
        actionButton.setEnabled(true);
        adapter.setError(false, pager);
    }

    @Override
    public void setNotAvailable() {
        actionButton.setEnabled(false);
    }

    @Override
    public void setTimeValueText(String text) {
        // The presenter's text is wrapped in the min_format string before it reaches the pages.
        adapter.setResponseTime(getString(R.string.min_format, text), pager);
    }

    @Override
    public void showProgress() {
        // Progress disables the action button. hideProgress does not re-enable it; that waits for
        // setAvailable.
        actionButton.setEnabled(false);
        adapter.setProgress(true, pager);
    }

    @Override
    public void hideProgress() {
        adapter.setProgress(false, pager);
    }

    @Override
    public void setResponseTimeRange(ResponseTimeRange responseTimeRange) {
        // This callback, hideWarning and onAddressReceived only log.
        Logger.log(TAG, "setResponseTimeRange" + responseTimeRange);
    }

    @Override
    public void hideWarning() {
        Logger.log(TAG, "hideWarning");
    }

    @Override
    public void onAddressReceived(Address address) {
        Logger.log(TAG, String.valueOf(address));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is told after the fragment has started.
        if (listener != null) {
            listener.onDialogStarted();
        }
    }

    @Override
    public void onStop() {
        // The listener hears about the stop before super.onStop runs.
        if (listener != null) {
            listener.onDialogStopped();
        }
        super.onStop();
    }

    @Override
    public MvpDelegate getMvpDelegate() {
        // Created on the first request and reused for every later call.
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }

}
