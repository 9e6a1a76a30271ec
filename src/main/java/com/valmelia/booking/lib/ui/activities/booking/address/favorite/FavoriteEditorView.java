package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;

import booking.app.core.common.mvp.BaseView;

/**
 * Calls the presenter makes on the favorite editor screen; FavoriteEditorFragment implements them.
 */
public interface FavoriteEditorView extends BaseView {

    void returnAddress(SpecialAddress savedFavorite);

    void setName(String name);

    void showAddress(String address);

    void showAddNotesPrompt();

    void openPlaceSearch();

    void openMapPicker(LatLng place);

    void showNotes(String addressNotes);

    void setNameEnabled(boolean isNameEnabled);

    void showEditWarning();

    void editNotes(String notes);

    void hideInformation();

    void cancel();

    void showErrorDialog(BookingException error);

    void setActionEnabled(boolean isEnabled);

    /**
     * True keeps the name editable and focused; false hides it and focuses the address.
     */
    void focusName(boolean isNameSectionVisible);
}
