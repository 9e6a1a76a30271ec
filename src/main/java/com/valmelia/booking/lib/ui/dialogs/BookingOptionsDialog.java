/*
 * Builds the booking options sheet from a layout, shows or hides buttons by two flags in the
 * arguments, and binds each button to report a fixed code. Any button but close pops the parent
 * manager's back stack before it reports; close leaves that to the listener. The listener lives
 * only in a field set by newInstance or setListener, not in the arguments.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmelia.booking.lib.R;

/**
 * All the options of a booking: receipt, edit, repeat, return, pickup time, cancel, call and
 * close; editing, the time and cancelling only while the booking is editable. A tap closes the
 * options (close through the listener) and is reported to the listener as a code.
 */
public class BookingOptionsDialog extends BaseDialogFragment {

    private OnBookingOptionClickedListener listener;

    public static BookingOptionsDialog newInstance(boolean pickupTimeEditable, boolean receiptEnabled, boolean removeNoteEnabled,
                                                   OnBookingOptionClickedListener listener) {
        // Only the two flags go into the bundle, which the framework restores on recreation; the
        // listener does not.
        Bundle arguments = new Bundle();
        arguments.putBoolean("pickupTimeEditable", pickupTimeEditable);
        arguments.putBoolean("receiptEnabled", receiptEnabled);
        BookingOptionsDialog dialog = new BookingOptionsDialog();
        dialog.setArguments(arguments);
        dialog.setListener(listener);
        return dialog;
    }

    public void setListener(OnBookingOptionClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v_booking_options, container, false);
        // Edit time, edit and the cancel container all follow the one pickupTimeEditable flag;
        // e.g. false hides all three while repeat, return, call and close stay.
        for (int id : new int[]{R.id.button_edit_time, R.id.button_edit, R.id.cancel_button_container}) {
            view.findViewById(id).setVisibility(requireArguments().getBoolean("pickupTimeEditable") ? View.VISIBLE : View.GONE);
        }
        // A missing key reads as false, which hides the receipt button.
        view.findViewById(R.id.button_send_receipt).setVisibility(requireArguments().getBoolean("receiptEnabled") ? View.VISIBLE : View.GONE);
        report(view, R.id.button_send_receipt, OnBookingOptionClickedListener.Code.SEND_RECEIPT);
        report(view, R.id.button_edit, OnBookingOptionClickedListener.Code.EDIT);
        report(view, R.id.button_repeat, OnBookingOptionClickedListener.Code.REPEAT);
        report(view, R.id.button_return, OnBookingOptionClickedListener.Code.RETURN);
        report(view, R.id.button_edit_time, OnBookingOptionClickedListener.Code.EDIT_TIME);
        report(view, R.id.button_cancel_booking, OnBookingOptionClickedListener.Code.CANCEL);
        report(view, R.id.button_call_controller, OnBookingOptionClickedListener.Code.CALL);
        report(view, R.id.close_button, OnBookingOptionClickedListener.Code.CLOSE);
        return view;
    }

    /**
     * Each binding captures its own code, so one helper serves all eight buttons.
     */
    private void report(View view, int id, OnBookingOptionClickedListener.Code code) {
        view.findViewById(id).setOnClickListener(v -> {
            if (code != OnBookingOptionClickedListener.Code.CLOSE) {
                // popBackStack is queued rather than run at once, so the listener is called before
                // the pop takes effect.
                getParentFragmentManager().popBackStack();
            }
            listener.onBookingOptionClicked(code);
        });
    }
}
