package com.valmelia.booking.lib.ui.view;

import java.io.Serializable;

/**
 * A dialog button: its text, whether it is a positive one, and the code its click reports.
 */
public class ButtonItem implements Serializable {

    private final String text;
    private final int onClickCode;
    private final boolean positive = true;

    public ButtonItem(String text, int onClickCode) {
        this.text = text;
        this.onClickCode = onClickCode;
    }

    public String getText() {
        return text;
    }

    public boolean getPositive() {
        return positive;
    }

    public int getOnClickCode() {
        return onClickCode;
    }
}
