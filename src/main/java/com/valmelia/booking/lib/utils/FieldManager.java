package com.valmelia.booking.lib.utils;

import android.view.View;
import android.widget.EditText;

/**
 * An input field with its optional icon and error icon: enables them together and shows the error.
 */
public class FieldManager {

    private final EditText field;
    private final View icon;
    private final View errorIcon;

    private FieldManager(EditText field, View icon, View errorIcon) {
        this.field = field;
        this.icon = icon;
        this.errorIcon = errorIcon;
    }

    public static FieldManager create(EditText field, boolean enabled, View icon, View errorIcon) {
        FieldManager manager = new FieldManager(field, icon, errorIcon);
        manager.setEnabled(enabled);
        return manager;
    }

    public void setEnabled(boolean enabled) {
        field.setEnabled(enabled);
        if (icon != null) {
            icon.setEnabled(enabled);
        }
    }

    public void setError(boolean error) {
        if (errorIcon != null) {
            errorIcon.setVisibility(error ? View.VISIBLE : View.GONE);
        }
    }
}
