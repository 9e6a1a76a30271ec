/*
 * Builds a smaller booking options sheet. newInstance stores two flags and sets the listener,
 * onCreateView only inflates, and onViewCreated hides buttons by the flags and binds four buttons
 * through RxView click streams. Each stream is composed with lifecycleTransformer, so it ends when
 * the view is destroyed, and a recreated view gets fresh subscriptions. Cancel, call and edit
 * time, like close, only report their code.
 */
package com.valmelia.booking.lib.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding.view.RxView
import com.valmelia.booking.lib.R
import com.valmelia.booking.lib.utils.views.setVisible

/**
 * Options dialog whose edit-time and cancel buttons are shown only when the matching flags are
 * true; every button click is reported to the listener as a code.
 */
class EditTimeDialog : BaseDialogFragment() {

    companion object {

        /**
         * Lets Java callers write EditTimeDialog.newInstance(...) without going through Companion.
         */
        @JvmStatic
        fun newInstance(
            timeAvailable: Boolean,
            cancelAvailable: Boolean,
            onBookingOptionClickedListener: OnBookingOptionClickedListener
        ): EditTimeDialog {
            // The two flags go into the arguments bundle, which the framework restores on
            // recreation; the listener is assigned only on this instance.
            val f = EditTimeDialog()
            val arguments = Bundle()
            arguments.putBoolean("timeAvailable", timeAvailable)
            arguments.putBoolean("cancelAvailable", cancelAvailable)
            f.arguments = arguments

            f.optionClickedListener = onBookingOptionClickedListener
            return f
        }
    }


    /**
     * Reading this before newInstance assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var optionClickedListener: OnBookingOptionClickedListener

    /** The listener again, after the dialog was recreated without it. */
    fun setListener(listener: OnBookingOptionClickedListener) {
        optionClickedListener = listener
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching; the fragment adds the returned view to the container itself.
        return inflater.inflate(R.layout.v_edit_time_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // super.onViewCreated calls setupInsets, which this class does not override.
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key reads as false, so the button stays hidden.
        setVisible(requireView().findViewById(R.id.button_edit_time), arguments?.getBoolean("timeAvailable") == true)
        // The flag hides the whole container around the cancel button, while the click below is
        // bound to the button inside it.
        setVisible(
            requireView().findViewById(R.id.cancel_button_container),
            arguments?.getBoolean("cancelAvailable") == true
        )
        // A click after onDestroyView never reaches the listener, because lifecycleTransformer has
        // ended the stream by then.
        RxView.clicks(requireView().findViewById<View>(R.id.button_cancel_booking))
            .compose(lifecycleTransformer())
            .subscribe { optionClickedListener.onBookingOptionClicked(OnBookingOptionClickedListener.Code.CANCEL) }
        // No flag touches the call button; its visibility comes from the layout alone.
        RxView.clicks(requireView().findViewById<View>(R.id.button_call_controller))
            .compose(lifecycleTransformer())
            .subscribe { optionClickedListener.onBookingOptionClicked(OnBookingOptionClickedListener.Code.CALL) }
        // Subscribed even when the flag hid the button; a view that is GONE gets no taps, so
        // nothing is reported then.
        RxView.clicks(requireView().findViewById<View>(R.id.button_edit_time))
            .compose(lifecycleTransformer())
            .subscribe { optionClickedListener.onBookingOptionClicked(OnBookingOptionClickedListener.Code.EDIT_TIME) }

        // Close only reports CLOSE; nothing here dismisses the dialog.
        RxView.clicks(requireView().findViewById<View>(R.id.close_button))
            .compose(lifecycleTransformer())
            .subscribe { optionClickedListener.onBookingOptionClicked(OnBookingOptionClickedListener.Code.CLOSE) }
    }
}
