/*
 * Wraps a platform ProgressDialog in a DialogFragment that cannot be cancelled. It shows the
 * message passed to newInstance, or a default please-wait text.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.valmelia.booking.lib.R;

public class ProgressDialogFragment extends DialogFragment {

    /**
     * Needed by the framework to recreate the fragment. Callers use newInstance, which supplies
     * the arguments that onCreateDialog reads.
     */
    @Deprecated
    public ProgressDialogFragment() {}

    public static ProgressDialogFragment newInstance() {
        return newInstance(null);
    }

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_message", message);
        progressDialogFragment.setArguments(args);
        // Non-cancelable at fragment level as well as on the dialog itself, so back presses and
        // outside taps do not close it.
        progressDialogFragment.setCancelable(false);
        return progressDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        // A null message, as from newInstance(), makes getString return the default, so the
        // please-wait text is shown.
        progressDialog.setMessage(getArguments().getString("arg_message", getString(R.string.please_wait)));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

}
