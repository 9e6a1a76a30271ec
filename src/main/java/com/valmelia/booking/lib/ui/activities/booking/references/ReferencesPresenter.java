/*
 * Holds the Reference being edited and its type's mandatory and must-be-in-list flags. It loads
 * candidate values for that type through WsClient and decides what the view shows and what is
 * returned. setup must run first: it reads the flags, sets edit mode and text, and starts the
 * load. Row taps toggle the value on the same Reference instance. confirmSelection checks it
 * against the flags and finishes with that instance.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.exception.ExceptionBuilder;
import com.valmelia.booking.lib.model.Reference;
import com.valmelia.booking.lib.network.WsClient;
import com.valmelia.booking.lib.network.http.response.ReferenceResponseResult;
import com.valmelia.booking.lib.utils.resources.ResourceStrings;

import com.valmelia.booking.lib.R;
import app.booking.lib.core.mvp.BaseView;
import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@InjectViewState
public class ReferencesPresenter extends MvpPresenter<ReferencesView> {

    private WsClient wsClient;
    private Reference reference;
    private boolean mandatory;
    private boolean mustBeInList;
    private String searchText;
    /**
     * Set once loading ends either way. It keeps the empty-list error from showing before any data
     * has arrived.
     */
    private boolean loaded;
    private boolean searchFocused;

    private void loadReferences() {
        getViewState().showProgress();

        // The mapping sits after observeOn, so toReferences runs on the main thread.
        wsClient.findReferences(reference.getReferenceTypeId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(list -> toReferences(list))
                .subscribe(references -> {
                    // The view gets the loaded list with the edited reference as the current
                    // selection.
                    loaded = true;
                    getViewState().setReferences(references, reference);
                    getViewState().hideProgress();
                }, error -> {
                    loaded = true;
                    getViewState().hideProgress();
                    getViewState().showException((BookingException) error);
                });
    }

    /**
     * Each result becomes a new Reference with the edited reference's type, refname as value and
     * the remote id.
     */
    private List<Reference> toReferences(List<ReferenceResponseResult> responseResults) {
        List<Reference> references = new LinkedList<Reference>();

        for (ReferenceResponseResult result : responseResults) {
            Reference reference = new Reference();
            reference.setReferenceType(this.reference.getReferenceType());
            reference.setValue(result.getRefname());
            reference.setRemoteId(result.getId());
            references.add(reference);
        }
        return references;
    }

    /**
     * Mandatory and in-list: an empty value shows the mandatory message and stops. Mandatory free
     * text: "" is refused, while "A12" is stored. Optional free text copies any non-null search
     * text, even "". Optional in-list returns the reference as is.
     */
    public void confirmSelection() {
        if (mandatory) {
            if (mustBeInList) {
                if (StringUtils.isEmpty(reference.getValue())) {
                    getViewState().showInformation(ResourceStrings.getString(R.string.error_mandatory_reference));
                    return;
                }
            } else {
                if (StringUtils.isEmpty(searchText)) {
                    getViewState().showInformation(ResourceStrings.getString(R.string.error_mandatory_reference));
                    return;
                }

                reference.setValue(searchText);
            }
        } else if (!mustBeInList) {
            if (searchText != null) {
                reference.setValue(searchText);
            }
        }

        getViewState().finishWithReference(reference);
    }

    /**
     * Shows code 1056 only for must-be-in-list types once loading has finished.
     */
    public void showMustBeInListError() {
        if (mustBeInList && loaded) {
            BaseView viewState = getViewState();
            ExceptionBuilder builder = new BookingException.Builder();
            builder.setCode(1056);
            viewState.showError(builder.build());
        }
    }

    /**
     * The list stays hidden when the search field was never focused, free text is allowed and a
     * value is already set.
     */
    public void onSearchDismissed() {
        getViewState().showSearch();
        if (!searchFocused && !mustBeInList && StringUtils.isNotBlank(reference.getValue())) {
            getViewState().setListVisible(false);
        }
    }

    public void setup(WsClient wsClient, Reference reference) {
        this.reference = reference;
        this.wsClient = wsClient;

        mustBeInList = this.reference.getReferenceType().isMustBeInList();
        mandatory = this.reference.getReferenceType().isMandatory();
        // Search text starts as the stored value, so confirming without typing keeps it.
        searchText = this.reference.getValue();

        getViewState().setEditMode(mustBeInList);
        getViewState().setReferenceText(this.reference.getValue());

        loadReferences();
    }

    public void onSearchFocused() {
        searchFocused = true;
        getViewState().setListVisible(true);
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void onReferenceClicked(Reference clickedReference) {
        // Clicking the selected reference again clears the selection
        if (reference.getValue() != null && reference.getValue().equals(clickedReference.getValue())) {
            reference.setValue(null);
        } else {
            reference.setValue(clickedReference.getValue());
            // The search text follows the tapped value so a free-text confirm returns it; clearing
            // a selection leaves the search text as it was.
            searchText = clickedReference.getValue();
        }


        getViewState().setSelectedReference(reference);
        // After clearing, the text is set from a null value.
        getViewState().setReferenceText(reference.getValue());
    }
}
