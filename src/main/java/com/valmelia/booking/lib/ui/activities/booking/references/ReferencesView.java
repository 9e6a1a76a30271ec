/*
 * Callbacks the references presenter uses to drive the picker: edit or search mode, list
 * visibility, selection and text, messages and errors, loaded values, and finishing with the
 * chosen reference.
 */
package com.valmelia.booking.lib.ui.activities.booking.references;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.model.Reference;

import app.booking.lib.core.mvp.BaseView;

import java.util.List;

public interface ReferencesView extends BaseView {

    void setReferenceText(String text);

    void showSearch();

    void setListVisible(boolean visible);

    void showInformation(String text);

    void setSelectedReference(Reference reference);

    void showException(BookingException exception);

    void setReferences(List<Reference> references, Reference selectedReference);

    void finishWithReference(Reference reference);

    void setEditMode(boolean editMode);
}
