package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.valmelia.booking.lib.ui.view.EchoToolbar;

import app.booking.lib.core.BookingApplication;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The app's dialogs: members injected, window insets applied to the view, Rx subscriptions ended
 * with the view.
 */
public class BaseDialogFragment extends DialogFragment {

    protected EchoToolbar toolbar;
    protected View bottomView;

    private final PublishSubject<Void> viewDestroyed = PublishSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) requireActivity().getApplication()).getInjector().injectMembers(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupInsets(view);
    }

    @Override
    public void onDestroyView() {
        viewDestroyed.onNext(null);
        super.onDestroyView();
    }

    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return observable -> observable.takeUntil(viewDestroyed);
    }

    /**
     * Dialogs that draw under the system bars pad their views here.
     */
    protected void setupInsets(View view) {
    }

    public void dismissDialog() {
        dismissAllowingStateLoss();
    }
}
