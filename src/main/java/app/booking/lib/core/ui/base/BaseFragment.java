/*
 * Base for the app's fragments. It provides Guice injection, Moxy lifecycle forwarding and dialogs
 * on the child fragment manager, plus empty hooks that subclasses override. The broadcast receiver
 * is registered in onCreate and unregistered in onDestroy, so updates arrive only while the
 * fragment exists.
 */
package app.booking.lib.core.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.arellomobile.mvp.MvpDelegate;
import com.valmelia.booking.lib.R;
import com.valmelia.booking.lib.ui.view.EchoToolbar;
import com.valmelia.booking.lib.utils.broadcast.ReceiveUpdates;

import app.booking.lib.core.BookingApplication;
import app.judo.model.PaymentResult;

/**
 * Injects the fragment's members before its own onCreate runs, and drives Moxy's presenters.
 * The local broadcasts a subclass names in @ReceiveUpdates reach its onReceiveUpdate.
 */
public class BaseFragment extends Fragment {

    /** The view at the screen's bottom edge, if the screen has one. */
    protected View bottomView;

    /** The screen's own toolbar, if it has one. */
    protected EchoToolbar toolbar;

    /**
     * Lazily created by getMvpDelegate; one delegate per fragment instance carries all lifecycle
     * calls.
     */
    private MvpDelegate<BaseFragment> mvpDelegate;

    /**
     * Shown under its class name, which dismissDialog looks it up by.
     */
    public void showDialog(DialogFragment dialog) {
        // Uses the child fragment manager, so the dialog belongs to this fragment rather than to
        // the activity.
        dialog.show(getChildFragmentManager(), dialog.getClass().getName());
    }

    public void dismissDialog(Class<? extends DialogFragment> dialogClass) {
        // show() commits asynchronously. Running pending transactions first lets a dialog shown
        // moments ago be found by its tag, as when showDialog is followed at once by
        // dismissDialog.
        getChildFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) getChildFragmentManager().findFragmentByTag(dialogClass.getName());
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Forwards only the action, not the extras, to onReceiveUpdate.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveUpdate(intent.getAction());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((BookingApplication) requireActivity().getApplication()).getInjector().injectMembers(this);
        // Injection runs just before this call, so members are set before any code the
        // superclass's onCreate triggers.
        super.onCreate(savedInstanceState);
        getMvpDelegate().onCreate(savedInstanceState);
        // The annotation is read from the runtime class, so the concrete subclass's annotation
        // counts. If it lists two actions, one receiver is registered for both.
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

    /** Tells the user briefly. */
    public void showMessage(String message) {
        // requireContext throws if the fragment is detached, so call this only while attached.
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /** The user left a payment before it finished. */
    public void onCancel() {
    }

    /** A payment (or a card's registration) finished. */
    public void onPaymentResult(PaymentResult result) {
    }

    /** The message to show for an error, or the general one when there is none. */
    public String formatErrorMessage(String message) {
        // Only null is replaced; any other message is returned unchanged.
        return message == null ? getString(R.string.error_unknown) : message;
    }

    /** Builds the screen anew. */
    public void reloadScreen() {
        // Recreates the whole host activity, not just this fragment.
        requireActivity().recreate();
    }

    /** True when the fragment handled the back press. */
    public boolean onBackPressed() {
        return false;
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
        // Detaches the views each time the view is torn down, even when the fragment itself stays.
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver);
        // Presenters end only when the activity finishes or this fragment is removed, so they
        // survive recreation.
        if (requireActivity().isFinishing() || isRemoving()) {
            getMvpDelegate().onDestroy();
        }
    }

    public BaseActivity getBaseActivity() {
        // Null when detached; throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public MvpDelegate<BaseFragment> getMvpDelegate() {
        if (mvpDelegate == null) {
            mvpDelegate = new MvpDelegate<>(this);
        }
        return mvpDelegate;
    }
}
