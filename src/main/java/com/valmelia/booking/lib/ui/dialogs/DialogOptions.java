package com.valmelia.booking.lib.ui.dialogs;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.view.ButtonItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an error dialog shows: title, error or message, its buttons and whether it offers a call.
 */
public class DialogOptions implements Serializable {

    private String title;
    private String message;
    private BookingException exception;
    private boolean callButtonVisible;
    private boolean closeButtonVisible = true;
    private final List<ButtonItem> buttons = new ArrayList<>();

    public static DialogOptions create() {
        return new DialogOptions();
    }

    public DialogOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogOptions setException(BookingException exception) {
        this.exception = exception;
        return this;
    }

    public DialogOptions setCallButtonVisible(boolean visible) {
        this.callButtonVisible = visible;
        return this;
    }

    public DialogOptions addButton(ButtonItem button) {
        buttons.add(button);
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public BookingException getException() {
        return exception;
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
