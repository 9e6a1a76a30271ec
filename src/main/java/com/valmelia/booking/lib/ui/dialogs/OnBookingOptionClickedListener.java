/*
 * One callback carries the chosen button as a Code; both options sheets report through it, CLOSE
 * included.
 */
package com.valmelia.booking.lib.ui.dialogs;

/**
 * Told which of a booking's options the user chose.
 */
public interface OnBookingOptionClickedListener {

    enum Code {
        SEND_RECEIPT,
        EDIT,
        REPEAT,
        RETURN,
        CANCEL,
        EDIT_TIME,
        CALL,
        CLOSE
    }

    void onBookingOptionClicked(Code code);
}
