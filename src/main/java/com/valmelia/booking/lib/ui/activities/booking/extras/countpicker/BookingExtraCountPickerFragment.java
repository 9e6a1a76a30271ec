/*
 * Shows a count picker for one booking extra and hands the chosen extra back to the hosting
 * activity. newInstance stores the extra in the fragment arguments, and onViewCreated passes it to
 * the presenter through loadExtra. setCounts and onExtraSelected are the ExtraCountView callbacks
 * the presenter uses to fill the picker and to report the selection. The set button sends the
 * picker's current count to presenter.selectCount.
 */
package com.valmelia.booking.lib.ui.activities.booking.extras.countpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.model.BookingExtra;
import com.valmelia.booking.lib.ui.dialogs.CountPickerView;
import com.valmelia.booking.lib.utils.rx.ClickTransformers;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.ui.base.BaseFragment;

public class BookingExtraCountPickerFragment extends BaseFragment implements ExtraCountView {

    /**
     * The extra is stored under "arg_value", and onViewCreated reads it back with the same key, so
     * the two must stay in step.
     */
    public static BookingExtraCountPickerFragment newInstance(BookingExtra extra) {
        Bundle args = new Bundle();
        args.putParcelable("arg_value", extra);
        BookingExtraCountPickerFragment fragment = new BookingExtraCountPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private CountPickerView countPicker;

    @InjectPresenter
    ExtraCountPresenter presenter;

    private void injectViews(View view) {
        // Inject views
        countPicker = view.findViewById(R.id.count_picker);
        Button actionSet = view.findViewById(R.id.action_set);
        // The count is read from the picker when the click arrives, not when the listener is set
        // up, so it reflects the user's latest choice.
        RxView.clicks(actionSet)
                .compose(ClickTransformers.throttleClicks())
                .subscribe(empty -> presenter.selectCount(countPicker.getCount()));
    }

    @Override
    public void setCounts(int min, int current, int max) {
        // All three values are set before apply() is called last.
        countPicker.setMinCount(min);
        countPicker.setSelectedCount(current);
        countPicker.setMaxCount(max);
        countPicker.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.f_booking_extra_value, container, false);
        // Views are bound here, before onViewCreated calls loadExtra, so countPicker is already
        // assigned when setCounts can be reached.
        injectViews(v);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BookingExtra extra = getArguments().getParcelable("arg_value");
        presenter.loadExtra(extra);
    }

    /**
     * Casts the host to BookingExtrasCountPickerActivity, so this fragment throws
     * ClassCastException inside any other activity.
     */
    @Override
    public void onExtraSelected(BookingExtra extra) {
        ((BookingExtrasCountPickerActivity) getActivity()).returnExtra(extra);
    }
}
