/*
 * Collects a message dialog's content through chained setters, each returning the same instance,
 * and exposes it through getters. Being Serializable, a built instance can go into a Bundle as one
 * value. The close button starts shown and the call button hidden, and buttons keep the order they
 * were added in.
 */
package com.valmelia.booking.lib.ui.dialogs;

import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.ui.view.ButtonItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a message dialog shows: a title, a message or the failure it tells of, its buttons, and
 * whether it offers to call and to close.
 */
public class DialogOptions implements Serializable {

    /**
     * Held beside the title and message; which of them the dialog shows is decided by the code
     * that reads them.
     */
    private BookingException exception;
    private String title;
    private String message;
    /**
     * Never replaced; getButtons returns this same list, so adding to what it returns changes
     * these options too.
     */
    private final List<ButtonItem> buttons = new ArrayList<>();
    /**
     * Starts true, so close is hidden only by setCloseButtonVisible(false).
     */
    private boolean closeButtonVisible = true;
    private boolean callButtonVisible;

    public static DialogOptions create() {
        return new DialogOptions();
    }

    public DialogOptions setException(BookingException exception) {
        this.exception = exception;
        return this;
    }

    public DialogOptions setTitle(String title) {
        this.title = title;
        return this;
    }

    public DialogOptions setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogOptions addButton(ButtonItem button) {
        buttons.add(button);
        return this;
    }

    public DialogOptions setCloseButtonVisible(boolean visible) {
        closeButtonVisible = visible;
        return this;
    }

    public DialogOptions setCallButtonVisible(boolean visible) {
        callButtonVisible = visible;
        return this;
    }

    public BookingException getException() {
        return exception;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public List<ButtonItem> getButtons() {
        return buttons;
    }

    public boolean getCloseButtonVisible() {
        return closeButtonVisible;
    }

    public boolean isCallButtonVisible() {
        return callButtonVisible;
    }
}
