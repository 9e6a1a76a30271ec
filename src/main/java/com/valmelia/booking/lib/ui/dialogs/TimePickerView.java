/*
 * Stacks a DatePicker over a 24-hour TimePicker and converts between them and moments in the time
 * zone that ServerSettings gives, so the fields show that zone's wall-clock time. setSelectedTime
 * fills the pickers from a moment; get reads them back with seconds zeroed and clamps the result
 * to the bounds. apply() passes the bounds only to the date picker, which limits days but not the
 * time of day.
 */
package com.valmelia.booking.lib.ui.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import app.booking.core.common.ServerSettings;

/**
 * Picks a day and a time of day (in the service's time zone) between a first and a last moment;
 * the bounds take effect on apply().
 */
public class TimePickerView extends LinearLayout {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private Calendar min;
    private Calendar max;

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker);
        addView(timePicker);
    }

    /** The chosen moment, kept within the bounds. */
    public Date get() {
        Calendar time = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
        // Months are zero-based in both APIs, so the picker's month goes straight in; e.g. 10:05
        // on 3 March gives the instant 10:05:00.000 in the service zone.
        time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        time.set(Calendar.MILLISECOND, 0);
        // Bounds are compared as instants, so they may be in any zone; min is checked first, so it
        // wins if it lies after max.
        if (min != null && time.before(min)) {
            return min.getTime();
        }
        return max != null && time.after(max) ? max.getTime() : time.getTime();
    }

    public void setSelectedTime(Calendar time) {
        Calendar local = Calendar.getInstance(ServerSettings.getInstance().getTimeZone());
        // Only the instant is copied, so a Calendar in any zone shows as the service zone's date
        // and time.
        local.setTimeInMillis(time.getTimeInMillis());
        datePicker.updateDate(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        timePicker.setCurrentHour(local.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(local.get(Calendar.MINUTE));
    }

    public TimePickerView setMinTime(Calendar min) {
        this.min = min;
        return this;
    }

    public TimePickerView setMaxTime(Calendar max) {
        this.max = max;
        return this;
    }

    public void apply() {
        if (min != null) {
            datePicker.setMinDate(min.getTimeInMillis());
        }
        if (max != null) {
            datePicker.setMaxDate(max.getTimeInMillis());
        }
    }
}
