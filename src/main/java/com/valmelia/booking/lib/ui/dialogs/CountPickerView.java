/*
 * Keeps the bounds and the starting value in fields and passes them to the NumberPicker only when
 * apply() runs, in the order min, max, value. The setters can therefore be called in any order
 * first.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Picks a count: the min count is the least, the selected count the one shown, the max count the most;
 * apply() shows them.
 */
public class CountPickerView extends NumberPicker {

    private int min;
    private int selected;
    private int max;

    public CountPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinCount(int count) {
        min = count;
    }

    public void setSelectedCount(int count) {
        selected = count;
    }

    public void setMaxCount(int count) {
        max = count;
    }

    public void apply() {
        setMinValue(min);
        setMaxValue(max);
        setValue(selected);
        // Without wrapping, scrolling stops at the bounds instead of going from the max back to
        // the min.
        setWrapSelectorWheel(false);
    }

    public int getCount() {
        return getValue();
    }
}
