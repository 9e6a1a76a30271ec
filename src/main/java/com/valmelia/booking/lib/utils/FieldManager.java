/*
 * Ties a text field's error, enabled and link looks to the views around it. The factories put the
 * field first and the icon second in views, with the dial-code view third in the phone form.
 * setState relies on index 0 and setEmpty on index 1. The error look means the views are activated
 * and the error icon is shown. It can be cleared automatically by any text change.
 */
package com.valmelia.booking.lib.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmelia.booking.lib.ui.view.PhoneCodeView;

/**
 * Marks a field and the views that belong to it (icon, dial code) as wrong: they are activated and
 * the error icon shows; enables or disables them together; a field shown as a link is selected.
 */
public class FieldManager {

    public enum FieldState {
        NORMAL,
        LINK,
        ERROR
    }

    /**
     * May be null, in which case setError only changes the views.
     */
    private final View errorIcon;
    /**
     * Order matters: 0 is the field, 1 the icon, and 2 the dial-code view when present.
     */
    private final View[] views;

    private FieldManager(TextView field, boolean clearErrorOnEdit, View errorIcon, View... views) {
        this.errorIcon = errorIcon;
        this.views = views;
        if (clearErrorOnEdit) {
            field.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs for every change, including text set from code, so a setText after
                    // setError(true) also clears the error.
                    setError(false);
                }
            });
        }
        // Every field starts in the normal look, with the error icon gone.
        setError(false);
    }

    public static FieldManager create(TextView field, boolean clearErrorOnEdit, View icon, View errorIcon) {
        return new FieldManager(field, clearErrorOnEdit, errorIcon, field, icon);
    }

    public static FieldManager create(TextView field, boolean clearErrorOnEdit, ImageView icon, View errorIcon, PhoneCodeView codeView) {
        return new FieldManager(field, clearErrorOnEdit, errorIcon, field, icon, codeView);
    }

    public void setEnabled(boolean enabled) {
        for (View view : views) {
            // Null entries, such as a form without an icon, are skipped.
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public void setError(boolean error) {
        if (errorIcon != null) {
            errorIcon.setVisibility(error ? View.VISIBLE : View.GONE);
        }
        for (View view : views) {
            if (view != null) {
                view.setActivated(error);
            }
        }
    }

    /**
     * A link is shown selected: the field asks to be tapped.
     */
    public void setState(FieldState state) {
        setError(state == FieldState.ERROR);
        // Only the field itself is selected, not its icon or dial-code view. ERROR and NORMAL both
        // clear the selection.
        views[0].setSelected(state == FieldState.LINK);
    }

    /** An empty field shows its empty icon beside the hint. */
    public void setEmpty(boolean empty) {
        // Index 1 is the icon passed to create.
        views[1].setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
