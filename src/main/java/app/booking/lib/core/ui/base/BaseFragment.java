package app.booking.lib.core.ui.base;

import android.os.Bundle;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.arellomobile.mvp.MvpDelegate;

import app.booking.lib.core.BookingApplication;

/**
 * Injects the fragment's members before its own onCreate runs, and drives Moxy's presenters.
 */
public class BaseFragment extends Fragment {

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
