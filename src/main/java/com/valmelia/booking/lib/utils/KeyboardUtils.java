package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

/**
 * Keyboard, text-field and device helpers for the screens.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager(activity).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager(activity).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void moveCursorToEnd(EditText field) {
        field.setSelection(field.getText().length());
    }

    /**
     * The button shows or masks the password; it is activated while the password is shown.
     */
    public static void setupPasswordToggle(EditText field, ImageButton button) {
        button.setOnClickListener(v -> {
            boolean masked = field.getTransformationMethod() != null;
            field.setTransformationMethod(masked ? null : PasswordTransformationMethod.getInstance());
            moveCursorToEnd(field);
            button.setActivated(masked);
        });
    }

    public static boolean canMakeCall(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private static InputMethodManager inputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
