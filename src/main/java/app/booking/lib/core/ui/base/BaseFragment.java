package app.booking.lib.core.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arellomobile.mvp.MvpDelegate;
import com.valmelia.booking.lib.utils.broadcast.ReceiveUpdates;

import app.booking.lib.core.BookingApplication;

/**
 * Injects the fragment's members before its own onCreate runs, and drives Moxy's presenters.
 * The local broadcasts a subclass names in @ReceiveUpdates reach its onReceiveUpdate.
 */
public class BaseFragment extends Fragment {

    /** The view at the screen's bottom edge, if the screen has one. */
    protected View bottomView;

    private MvpDelegate<BaseFragment> mvpDelegate;

    /**
     * Shown under its class name, which dismissDialog looks it up by.
     */
    public void showDialog(DialogFragment dialog) {
        dialog.show(getChildFragmentManager(), dialog.getClass().getName());
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(dialogClass.getName());
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveUpdate(intent.getAction());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) requireActivity().getApplication()).getInjector().injectMembers(this);
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
        ReceiveUpdates updates = getClass().getAnnotation(ReceiveUpdates.class);
        if (updates != null) {
            IntentFilter filter = new IntentFilter();
            for (String action : updates.value()) {
                filter.addAction(action);
            }
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(updateReceiver, filter);
        }
    }

    public void onReceiveUpdate(String action) {
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onAttach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver);
        if (requireActivity().isFinishing() || isRemoving()) {
            getMvpDelegate().onDestroy();
        }
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public MvpDelegate<BaseFragment> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }
}
