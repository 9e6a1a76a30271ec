/*
 * Declares the commands the favorite editor presenter sends to its screen. By the interface-level
 * strategy, each state-setting command replaces its previous call and is replayed to a re-attached
 * view, so name, address, notes and enablement survive recreation. Commands marked one-execution,
 * such as navigation, dialogs, finishing and focusing, run once and are not replayed, so a
 * rotation does not reopen a screen or return the result a second time.
 */
package com.valmelia.booking.lib.ui.activities.booking.address.favorite;

import com.google.android.gms.maps.model.LatLng;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.SpecialAddress;

import app.booking.lib.core.mvp.BaseView;

@com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy.class)
public interface FavoriteEditorView extends BaseView {

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void returnAddress(SpecialAddress savedFavorite);

    void setName(String name);

    void showAddress(String address);

    void showAddNotesPrompt();

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void openPlaceSearch();

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void openMapPicker(LatLng place);

    void showNotes(String addressNotes);

    void setNameEnabled(boolean isNameEnabled);

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void showEditWarning();

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void editNotes(String notes);

    void hideInformation();

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void cancel();

    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void showErrorDialog(BookingException error);

    void setActionEnabled(boolean isEnabled);

    /**
     * The argument is the name section's visibility: false hides the name field rather than only
     * taking focus from it.
     */
    @com.arellomobile.mvp.viewstate.strategy.StateStrategyType(com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy.class)
    void focusName(boolean isNameSectionVisible);
}
