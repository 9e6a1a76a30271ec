package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picks a count: the first count is the least, the second the one shown, the third the most;
 * apply() shows them.
 */
public class CountPickerView extends NumberPicker {

    private int first;
    private int second;
    private int third;

    public CountPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFirstCount(int count) {
        first = count;
    }

    public void setSecondCount(int count) {
        second = count;
    }

    public void setThirdCount(int count) {
        third = count;
    }

    public void apply() {
        setMinValue(first);
        setMaxValue(third);
        setValue(second);
        setWrapSelectorWheel(false);
    }

    public int getCount() {
        return getValue();
    }
}
