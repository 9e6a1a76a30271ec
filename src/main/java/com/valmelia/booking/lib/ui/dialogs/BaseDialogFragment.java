/*
 * Gives the app's dialogs one lifecycle. onCreate injects members, and an MVP delegate created on
 * first use is driven through create, attach, detach, destroy-view and destroy in step with the
 * fragment's callbacks. A subject fires when the view is destroyed, so subscriptions composed with
 * lifecycleTransformer end with the view. dismissDialog removes the fragment in the way it was
 * shown: as a dialog window or added into a container.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.arellomobile.mvp.MvpDelegate;
import com.valmelia.booking.lib.ui.view.EchoToolbar;

import app.booking.lib.core.BookingApplication;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Base of the app's dialogs, shown as a dialog or over a container of the activity.
 */
public class BaseDialogFragment extends DialogFragment {

    protected EchoToolbar toolbar;
    protected View bottomView;

    protected MvpDelegate mvpDelegate;

    /**
     * Holds no value, so each emission ends only the subscriptions active at that moment.
     */
    private final PublishSubject<Void> viewDestroyed = PublishSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) requireActivity().getApplication()).getInjector().injectMembers(this);
        // Members are injected before super.onCreate and the delegate's onCreate, so both can
        // already use them.
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    public MvpDelegate getMvpDelegate() {
        // Built on first use, so whichever callback comes first gets a delegate without a null
        // check.
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }

    /** A back press closes the dialog. */
    public void onBackPressed() {
        dismissDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupInsets(view);
    }

    /**
     * Pads the dialog's view for the system bars; a dialog with bars of its own overrides it.
     */
    protected void setupInsets(View view) {
    }

    /**
     * Ends a subscription when the dialog's view goes.
     */
    public <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return observable -> observable.takeUntil(viewDestroyed);
    }

    @Override
    public void onDestroyView() {
        // Emitted before the delegate and super tear the view down, so lifecycleTransformer
        // streams stop while their views still exist.
        viewDestroyed.onNext(null);
        getMvpDelegate().onDestroyView();
        super.onDestroyView();
    }

    public void dismissDialog() {
        // Shown as a window, the dialog is dismissed; added into a container, it is removed by a
        // transaction. Both are the state-loss variants, so a call after onSaveInstanceState does
        // not throw.
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
