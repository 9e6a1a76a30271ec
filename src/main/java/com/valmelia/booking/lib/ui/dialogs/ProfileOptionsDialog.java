/*
 * Shows profile actions and reports the chosen one to a listener as an integer: 0 edit profile, 1
 * logout, 2 close, 3 delete account. onCreateView inflates the layout and wires the clicks. The
 * delete-account row is hidden unless the current account is private, so loginManager must be
 * injected before the view is created.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.services.LoginManager;

import com.valmelia.booking.lib.R;

public class ProfileOptionsDialog extends BaseDialogFragment {

    public static String TAG = "options_dialog";

    @Inject
    LoginManager loginManager;

    /**
     * Must be set, through newInstance or setListener, before the user can tap, since every click
     * calls it directly.
     */
    private ProfileOptionsDialog.ProfileOptionsListener listener;

    public static ProfileOptionsDialog newInstance(ProfileOptionsDialog.ProfileOptionsListener listener) {
        ProfileOptionsDialog dialog = new ProfileOptionsDialog();
        dialog.setListener(listener);
        return dialog;
    }

    private void injectViews(View root) {
        View editProfile = root.findViewById(R.id.button_edit_profile);
        View deleteAccount = root.findViewById(R.id.button_delete_account);
        View logout = root.findViewById(R.id.button_logout);
        View close = root.findViewById(R.id.close_button);
        View deleteAccountContainer = root.findViewById(R.id.delete_account_container);

        // Edit, logout and close clicks go through the lifecycle transformer; delete account below
        // uses a plain click listener.
        RxView.clicks(editProfile).compose(lifecycleTransformer()).subscribe(aVoid -> listener.onOptionSelected(0));
        RxView.clicks(logout).compose(lifecycleTransformer()).subscribe(aVoid -> listener.onOptionSelected(1));
        RxView.clicks(close).compose(lifecycleTransformer()).subscribe(aVoid -> listener.onOptionSelected(2));

        // Only private accounts keep the delete-account row visible; the delete button's listener
        // is attached either way.
        if (!loginManager.getCurrentAccountInfo().isPrivate()) {
            deleteAccountContainer.setVisibility(View.GONE);
        }

        deleteAccount.setOnClickListener(view -> listener.onOptionSelected(3));
    }

    public void setListener(ProfileOptionsDialog.ProfileOptionsListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v_profile_details_dialog, container, false);
        injectViews(rootView);
        return rootView;
    }

    public interface ProfileOptionsListener {
        void onOptionSelected(int type);
    }

}
