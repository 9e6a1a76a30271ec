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
 * The app's dialogs: members injected before onCreate's body; shown as a dialog, or in place of a
 * screen's content when added to a container. Streams composed with lifecycleTransformer end
 * with the dialog's view.
 */
public class BaseDialogFragment extends DialogFragment {

    protected EchoToolbar toolbar;
    protected View bottomView;

    protected MvpDelegate mvpDelegate;

    private final PublishSubject<Void> viewDestroyed = PublishSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) requireActivity().getApplication()).getInjector().injectMembers(this);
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

    @Override
    public void onDestroyView() {
        viewDestroyed.onNext(null);
        getMvpDelegate().onDestroyView();
        super.onDestroyView();
    }

    /** Pads the view for the system bars; the base leaves it as it is. */
    protected void setupInsets(View view) {
    }

    protected <T> Observable.Transformer<T, T> lifecycleTransformer() {
        return observable -> observable.takeUntil(viewDestroyed);
    }

    public void dismissDialog() {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
