package com.valmelia.booking.lib.utils;

import android.view.View;
import android.widget.TextView;

/**
 * Marks a field and its icon as wrong (activated, the error icon shown) or as a link to follow.
 */
public class FieldManager {

    public enum FieldState {
        NORMAL,
        LINK,
        ERROR
    }

    private final TextView field;
    private final View icon;
    private final View errorIcon;

    private FieldManager(TextView field, View icon, View errorIcon) {
        this.field = field;
        this.icon = icon;
        this.errorIcon = errorIcon;
        setError(false);
    }

    public static FieldManager create(TextView field, boolean clearErrorOnEdit, View icon, View errorIcon) {
        return new FieldManager(field, icon, errorIcon);
    }

    public void setError(boolean error) {
        errorIcon.setVisibility(error ? View.VISIBLE : View.GONE);
        field.setActivated(error);
        icon.setActivated(error);
    }

    /** A link is shown selected: the field asks to be tapped. */
    public void setState(FieldState state) {
        setError(state == FieldState.ERROR);
        field.setSelected(state == FieldState.LINK);
    }

    /** An empty field shows its empty icon beside the hint. */
    public void setEmpty(boolean empty) {
        icon.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
