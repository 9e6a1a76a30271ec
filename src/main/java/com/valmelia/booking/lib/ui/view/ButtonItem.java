package com.valmelia.booking.lib.ui.view;

import java.io.Serializable;

/**
 * A dialog button: its text, the code its click reports, and whether it is a positive one.
 */
public class ButtonItem implements Serializable {

    private final String text;
    private final int onClickCode;
    private final boolean positive;

    public ButtonItem(String text, int onClickCode) {
        this.text = text;
        this.onClickCode = onClickCode;
        this.positive = true;
    }

    public String getText() {
        return text;
    }

    public int getOnClickCode() {
        return onClickCode;
    }

    public boolean getPositive() {
        return positive;
    }
}
