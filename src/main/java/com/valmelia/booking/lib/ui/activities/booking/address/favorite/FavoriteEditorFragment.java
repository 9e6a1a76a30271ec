/*
 * Shows and edits one favorite address as the passive view of an MVP presenter. Click streams on
 * the address, notes and save views are forwarded to the presenter, and the presenter drives the
 * screen back through the FavoriteEditorView methods. Arguments set by newInstance are read in
 * onViewCreated to start the presenter, and the same title argument labels the search and
 * map-picker screens. Place search, map picking and notes editing run as separate activities whose
 * RESULT_OK data comes back in onActivityResult and goes to the presenter. A saved favorite is
 * handed to the host FavoriteEditorActivity, so that activity must be the host.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.google.inject.Inject;
import com.jakewharton.rxbinding.view.RxView;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;
import com.valmelia.booking.lib.ui.activities.booking.notes.InputActivity;
import com.valmelia.booking.lib.ui.dialogs.CommunicationErrorDialog;
import com.valmelia.booking.lib.ui.dialogs.DialogOptions;
import com.valmelia.booking.lib.ui.dialogs.ProgressDialogFragment;
import com.valmelia.booking.lib.ui.view.BookingNotes;
import com.valmelia.booking.lib.ui.view.ButtonItem;
import com.valmelia.booking.lib.utils.KeyboardUtils;
import com.valmelia.booking.lib.utils.ViewVisibilityUtils;

import booking.app.core.common.AnalyticsTracker;
import com.valmelia.booking.lib.R;
import booking.app.core.common.IntentFactory;
import app.booking.lib.core.ui.base.BaseActivity;
import app.booking.lib.core.ui.base.BaseFragment;
import com.jakewharton.rxbinding.widget.RxTextView;
import androidx.core.content.ContextCompat;

public class FavoriteEditorFragment extends BaseFragment implements FavoriteEditorView, CommunicationErrorDialog.Listener {

    /**
     * Place search and map picker share this request code because both return a Place in the
     * "data" extra.
     */
    private static final int REQUEST_SEARCH = 1;
    private static final int REQUEST_NOTES = 2;

    /**
     * Argument keys written by newInstance; the title key is also read again when opening the
     * search screens.
     */
    private static final String KEY_EXTRA_DEFAULT_NAME = "arg_default_name";
    public static final String KEY_EXTRA_TITLE = "arg_title";
    private static final String KEY_EXTRA_PLACE = "arg_place";
    public static final String KEY_EXTRA_FROM_PROFILE = "arg_from_profile";


    /**
     * Created and bound by the MVP library; init in onCreateView gives it the injected services
     * before start is called in onViewCreated.
     */
    @com.arellomobile.mvp.presenter.InjectPresenter
    FavoriteEditorPresenter presenter;

    @Inject
    private WsClient wsClient;

    @Inject
    private SpecialAddressProvider addressProvider;

    @Inject
    private AnalyticsTracker tracker;

    @Inject
    private IntentFactory intentFactory;

    private TextView nameView;
    private TextView addressView;
    private TextView addNotesView;
    private View actionSetView;
    private BookingNotes notesView;
    private ViewGroup informationContainer;
    private TextView errorText;

    /**
     * defaultName, title and place may each be null; the activity passes null for a new favorite
     * or an unknown name type.
     */
    public static FavoriteEditorFragment newInstance(String defaultName, String title, Place place, boolean isFromProfile) {

        Bundle args = new Bundle();
        args.putString(KEY_EXTRA_DEFAULT_NAME, defaultName);
        args.putString(KEY_EXTRA_TITLE, title);
        args.putParcelable(KEY_EXTRA_PLACE, place);
        args.putBoolean(KEY_EXTRA_FROM_PROFILE, isFromProfile);

        FavoriteEditorFragment fragment = new FavoriteEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void injectViews(View view) {
        nameView = view.findViewById(R.id.name);
        addressView = view.findViewById(R.id.address);
        notesView = view.findViewById(R.id.booking_notes);
        actionSetView = view.findViewById(R.id.action_set);
        addNotesView = view.findViewById(R.id.add_address_notes);
        informationContainer = view.findViewById(R.id.information_container);
        // The error text sits inside the information container, so showError and hideInformation
        // toggle the whole container.
        errorText = informationContainer.findViewById(R.id.information);

        RxView.clicks(addressView).subscribe(aVoid -> presenter.onAddressClick());
        // The name is read at click time, so the presenter gets whatever is typed at that moment.
        RxView.clicks(actionSetView).subscribe(aVoid -> presenter.onSaveClick(nameView.getText().toString()));
        RxView.clicks(addNotesView).subscribe(aVoid -> presenter.onNotesClick());
        // Both the add-notes prompt and the notes view open the notes editor; showAddNotesPrompt
        // and showNotes keep only one of them visible.
        RxView.clicks(notesView).subscribe(aVoid -> presenter.onNotesClick());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on init having run in onCreateView; start gets the possibly null default name and
        // place plus the from-profile flag.
        presenter.start(getArguments().getString(KEY_EXTRA_DEFAULT_NAME), getArguments().getParcelable(KEY_EXTRA_PLACE), getArguments().getBoolean(KEY_EXTRA_FROM_PROFILE));
    }

    @Override
    public void editNotes(String notes) {
        // The edited notes come back in onActivityResult under REQUEST_NOTES.
        Intent inputIntent = InputActivity.createIntent(getActivity(), getString(R.string.title_booking_notes), notes);
        startActivityForResult(inputIntent, REQUEST_NOTES);
    }

    @Override
    public void showError(BookingException e) {
        errorText.setText(e.getMessage());
        ViewVisibilityUtils.show(informationContainer);
    }

    @Override
    public void returnAddress(SpecialAddress address) {
        ((FavoriteEditorActivity)getActivity()).returnAddress(address);
    }

    @Override
    public void showProgress() {
        showDialog(ProgressDialogFragment.newInstance());
    }

    @Override
    public void setName(String name) {
        nameView.setText(name);
    }

    @Override
    public void showAddress(String address) {
        addressView.setText(address);
        // Switches the text to the address color once an actual address is shown.
        addressView.setTextColor(ContextCompat.getColor(getContext(), R.color.brownish_grey));
    }

    @Override
    public void showAddNotesPrompt() {
        addNotesView.setVisibility(View.VISIBLE);
        notesView.setVisibility(View.GONE);
    }

    @Override
    public void openPlaceSearch() {
        // With no context the fragment is not attached, so the request is dropped.
        if (getContext() == null)
            return;

        // Falls back to an empty title only when arguments are missing; a stored null title is
        // passed on as null.
        String title = getArguments() != null ? getArguments().getString(KEY_EXTRA_TITLE) : "";
        startActivityForResult(intentFactory.createPlaceSearchIntent(getContext(), title), REQUEST_SEARCH);
    }

    @Override
    public void openMapPicker(LatLng location) {
        if (getContext() == null)
            return;

        String title = getArguments() != null ? getArguments().getString(KEY_EXTRA_TITLE) : "";
        startActivityForResult(intentFactory.createMapPickerIntent(getContext(), title, location), REQUEST_SEARCH);
    }

    @Override
    public void showNotes(String notes) {
        addNotesView.setVisibility(View.GONE);
        notesView.setVisibility(View.VISIBLE);
        notesView.setNote(notes);
    }

    @Override
    public void setNameEnabled(boolean enabled) {
        nameView.setEnabled(enabled);
    }

    @Override
    public void showEditWarning() {
        if (getActivity() == null)
            return;

        // The OK button id 3 is matched in onResult. The "dialog_" tag lets the activity's
        // back handling close this dialog.
        CommunicationErrorDialog dialog = CommunicationErrorDialog.newInstance(DialogOptions.create().setMessage(getString(R.string.edit_warning))
                        .addButton(new ButtonItem(getString(R.string.ok), 3))
                        .setCloseButtonVisible(true),
                this);

        // The cast relies on the host deriving from BaseActivity.
        BaseActivity baseActivity = (BaseActivity)getActivity();
        baseActivity.showDialog(dialog, "dialog_");
    }

    // 3 is the id of the OK button added in showEditWarning
    @Override
    public void onResult(int id) {
        switch (id){
            // -1 is handled as the warning being closed without confirming; only OK sends the
            // current name on to the presenter.
            case -1:
                presenter.onWarningClosed();
                break;
            case 3:
                presenter.onWarningConfirmed(nameView.getText().toString());
                break;
        }
    }

    @Override
    public void hideInformation() {
        ViewVisibilityUtils.hide(informationContainer);
    }

    @Override
    public void cancel() {
        // Ends the screen without setting a result, so the caller sees a cancel.
        getActivity().finish();
    }

    @Override
    public void showErrorDialog(BookingException error) {
        KeyboardUtils.hideKeyboard(getActivity());
        // The keyboard is hidden while the error dialog shows and brought back when the dialog
        // reports any button.
        CommunicationErrorDialog dialog = CommunicationErrorDialog.newInstance(DialogOptions.create().setException(error),
                which -> KeyboardUtils.showKeyboard(getActivity()));

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Using the "dialog_" tag lets the activity's back handling find and dismiss this dialog;
        // it is also put on the back stack.
        transaction.replace(android.R.id.content, dialog, "dialog_");
        transaction.addToBackStack(dialog.getClass().getName());
        transaction.commit();
    }

    @Override
    public void setActionEnabled(boolean enabled) {
        actionSetView.setEnabled(enabled);
    }

    @Override
    public void focusName(boolean focused) {
        if (focused) {
            // Name edits are forwarded to the presenter only after this branch has run.
            RxTextView.textChangeEvents(nameView)
                    .map(event -> event.text().toString())
                    .subscribe(name -> presenter.onNameChanged(name));
            nameView.requestFocus();
        } else {
            // When the name section is not wanted the field is hidden entirely and focus moves to
            // the address field.
            nameView.setVisibility(View.GONE);
            addressView.requestFocus();
        }
    }

    @Override
    public void hideProgress() {
        dismissDialog(ProgressDialogFragment.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation and must come before start in onViewCreated.
        presenter.init(wsClient, addressProvider, tracker);
        View view = inflater.inflate(R.layout.f_favorite_editor, container, false);
        injectViews(view);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or notes editor leaves the presenter untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_SEARCH:
                // Both search and map picker return their place under the "data" key.
                Place place = (Place) data.getSerializableExtra("data");
                presenter.onAddressSelected(place);
                break;
            case REQUEST_NOTES:
                // Notes come back as a string under the same "data" key.
                String notes = data.getStringExtra("data");
                presenter.onNotesChanged(notes);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
