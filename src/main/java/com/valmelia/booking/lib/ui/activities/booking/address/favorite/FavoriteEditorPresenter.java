/*
 * Keeps the favourite under edit in one SpecialAddress plus the typed name. start fills both from
 * an existing place, the view's callbacks update them, and each change enables or disables the
 * save action. init must run before a save, because the client, provider and tracker are set only
 * there. Saving trims the name into the alias and sends the favourite to the service with its
 * previous name. On success it stores the favourite locally and hands it back through the view.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Address;
import com.valmelia.booking.lib.model.Place;
import com.valmelia.booking.lib.model.SpecialAddress;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.services.SpecialAddressProvider;

import org.apache.commons.lang3.StringUtils;

import booking.app.core.common.AnalyticsTracker;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A favourite being added or edited: its name (home and work keep theirs), address and notes.
 * Saving stores it with the service and on the device, then returns it; a saved favourite edited
 * from the profile is saved only after the edit warning is confirmed.
 */
@InjectViewState
public class FavoriteEditorPresenter extends MvpPresenter<FavoriteEditorView> {

    private WsClient wsClient;
    private SpecialAddressProvider addressProvider;
    private AnalyticsTracker tracker;
    /**
     * The single object that is sent, stored and returned; its fields are set in place and the
     * object is never replaced.
     */
    private final SpecialAddress favorite = new SpecialAddress();
    private String name;
    /**
     * The alias of the place being edited, or null for a new favourite. It picks the tracked event
     * name and is sent with the save.
     */
    private String previousName;
    /**
     * True only for an existing favourite opened from the profile.
     */
    private boolean warnOnSave;

    public void init(WsClient wsClient, SpecialAddressProvider addressProvider, AnalyticsTracker tracker) {
        this.wsClient = wsClient;
        this.addressProvider = addressProvider;
        this.tracker = tracker;
    }

    public void start(String defaultName, Place place, boolean fromProfile) {
        if (place != null) {
            Address address = place.getAddressReference();
            previousName = place.getAlias();
            setAddress(address);
            // Notes are kept only when the address is itself a SpecialAddress; any other address
            // starts with none.
            favorite.setNotes(address instanceof SpecialAddress ? ((SpecialAddress) address).getNotes() : null);
        }
        warnOnSave = previousName != null && fromProfile;
        // An existing favourite keeps its alias: editing one named Home shows Home even if
        // defaultName is Work.
        name = previousName != null ? previousName : defaultName;
        getViewState().setName(name);
        // The focus flag is true only when no default name was given.
        getViewState().focusName(defaultName == null);
        updateAction();
        // Runs once at start so that the view shows either the notes or the add-notes prompt.
        onNotesChanged(favorite.getNotes());
    }

    public void onAddressClick() {
        // With no address yet, the user searches for one; otherwise the map opens at the current
        // coordinates.
        if (favorite.getAddress() == null) {
            getViewState().openPlaceSearch();
        } else {
            getViewState().openMapPicker(new LatLng(favorite.getLatitude(), favorite.getLongitude()));
        }
    }

    public void onAddressSelected(Place place) {
        getViewState().hideInformation();
        setAddress(place.getAddressReference());
    }

    public void onNameChanged(String name) {
        this.name = name;
        updateAction();
    }

    public void onNotesClick() {
        getViewState().editNotes(favorite.getNotes());
    }

    public void onNotesChanged(String notes) {
        // Blank notes become null, so whitespace-only input shows the add-notes prompt and saves
        // no notes.
        favorite.setNotes(StringUtils.trimToNull(notes));
        if (favorite.getNotes() == null) {
            getViewState().showAddNotesPrompt();
        } else {
            getViewState().showNotes(favorite.getNotes());
        }
    }

    public void onSaveClick(String name) {
        // The warning answers through onWarningConfirmed or onWarningClosed. Without a warning,
        // the save goes ahead at once.
        if (warnOnSave) {
            getViewState().showEditWarning();
        } else {
            onWarningConfirmed(name);
        }
    }

    /** The favourite stays unsaved and the editor open. */
    public void onWarningClosed() {
    }

    public void onWarningConfirmed(String name) {
        // name must not be null. It is trimmed, so " Home " is saved as "Home".
        favorite.setAlias(name.trim());
        getViewState().showProgress();
        wsClient.saveFavoriteAsObservable(favorite, previousName)
                .doOnNext(saved -> addressProvider.save(favorite, previousName))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> {
                    getViewState().hideProgress();
                    tracker.trackEvent(previousName == null ? "AddFavorite" : "EditFavorite", favorite.getAlias());
                    getViewState().returnAddress(favorite);
                }, e -> {
                    getViewState().hideProgress();
                    getViewState().showErrorDialog(new BookingException(e));
                });
    }

    private void setAddress(Address address) {
        favorite.setAddress(address.getAddress());
        favorite.setLatitude(address.getLatitude());
        favorite.setLongitude(address.getLongitude());
        getViewState().showAddress(favorite.getAddress());
        updateAction();
    }

    private void updateAction() {
        // Saving needs a non-blank name and an address; a name made only of spaces keeps the
        // action disabled.
        getViewState().setActionEnabled(StringUtils.isNotBlank(name) && favorite.getAddress() != null);
    }
}
