package com.valmelia.booking.lib.ui.dialogs;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.view.ButtonItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a CommunicationErrorDialog shows: the error or a message, a title and buttons.
 */
public class DialogOptions implements Serializable {

    private BookingException exception;
    private String message;
    private String title;
    private boolean callButtonVisible;
    private boolean closeButtonVisible = true;
    private final List<ButtonItem> buttons = new ArrayList<>();

    public static DialogOptions create() {
        return new DialogOptions();
    }

    public DialogOptions setException(BookingException exception) {
        this.exception = exception;
        return this;
    }

    public BookingException getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCallButtonVisible() {
        return callButtonVisible;
    }

    public boolean getCloseButtonVisible() {
        return closeButtonVisible;
    }

    public List<ButtonItem> getButtons() {
        return buttons;
    }
}
