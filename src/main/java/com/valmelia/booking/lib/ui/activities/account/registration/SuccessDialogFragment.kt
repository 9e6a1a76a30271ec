/*
 * A dialog that shows a title and a message passed in through its arguments, with one button.
 * Pressing the button dismisses the dialog and then notifies an optional OnSuccessListener.
 * Instances are built through newInstance, which stores the texts in the arguments Bundle and sets
 * the listener directly on the fragment.
 */
package com.valmelia.booking.lib.ui.activities.account.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.valmelia.booking.lib.ui.dialogs.BaseDialogFragment
import com.valmelia.booking.lib.ui.view.StateButton

import com.valmelia.booking.lib.R

class SuccessDialogFragment : BaseDialogFragment() {
    /**
     * The listener is not saved in the arguments. A fragment that Android recreates therefore has
     * a null listener, and its button only dismisses the dialog.
     */
    private var listener: OnSuccessListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.f_success_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If a key is missing, the text view keeps whatever text the layout gives it.
        arguments?.getString("title")?.let {
            view.findViewById<TextView>(R.id.success_title).text = it
        }

        arguments?.getString("msg")?.let {
            view.findViewById<TextView>(R.id.success_msg).text = it
        }

        view.findViewById<StateButton>(R.id.button_success).setOnClickListener { onButtonClicked(it) }
    }

    private fun onButtonClicked(view: View) {
        // The dialog is dismissed before the listener runs, so onConfirm always sees it already
        // closing.
        dismissDialog()
        listener?.onConfirm()
    }

    companion object {
        @JvmStatic
        fun newInstance(title: String, msg: String, listener: OnSuccessListener?): SuccessDialogFragment {
            return SuccessDialogFragment().apply {

                val args = Bundle()
                args.putString("title", title)
                args.putString("msg", msg)
                arguments = args

                this.listener = listener
            }
        }
    }

    interface OnSuccessListener {
        fun onConfirm()
    }
}
