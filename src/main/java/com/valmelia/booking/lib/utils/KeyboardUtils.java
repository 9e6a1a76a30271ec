/*
 * Static helpers for the soft keyboard, password fields, caret placement, list lookup, and phone
 * or web intents. The keyboard methods act on the activity's focused view and do nothing without
 * one. The password toggle and setupInput both end by placing the caret through moveCursorToEnd.
 * The class inherits AppUtils, so those helpers can be reached through it as well.
 */
package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;
import java.util.function.Predicate;

/**
 * Keyboard, text-field and device helpers for the screens.
 */
public class KeyboardUtils extends AppUtils {

    public static void hideKeyboard(Activity activity) {
        // A null activity, or one with no focused view, leaves the keyboard alone.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        // SHOW_IMPLICIT marks this as a request the user did not make directly, so the system may
        // not show the keyboard.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The button switches the field between hidden and shown text, keeping the caret at the end.
     */
    public static void setupPasswordToggle(EditText field, ImageButton button) {
        button.setOnClickListener(v -> {
            // The transformation method is the only state: a PasswordTransformationMethod means
            // dots are showing.
            boolean hidden = field.getTransformationMethod() instanceof PasswordTransformationMethod;
            // Null shows the plain text, and the shared instance hides it again.
            field.setTransformationMethod(hidden ? null : PasswordTransformationMethod.getInstance());
            // The button is selected while the text is readable.
            button.setSelected(hidden);
            // Replacing the transformation redraws the text, so the caret is put back after the
            // last character.
            moveCursorToEnd(field);
        });
    }

    public static void moveCursorToEnd(EditText field) {
        // Selecting from length to length places a bare caret, at index 5 for "hello". Empty text
        // gives index 0.
        field.setSelection(field.getText().length());
    }

    /**
     * One line of input, the caret after what is already there.
     */
    public static void setupInput(EditText field) {
        field.setSingleLine();
        moveCursorToEnd(field);
    }

    public static boolean canMakeCall(Context context) {
        // Needs both a phone radio and an app for ACTION_DIAL, so a device with a dialer app but
        // no telephony still gives false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(context.getPackageManager()) != null;
    }

    /** The position of the first item that matches, or 0 when none does. */
    public static <T> int indexOf(List<T> items, Predicate<T> matches) {
        for (int i = 0; i < items.size(); i++) {
            if (matches.test(items.get(i))) {
                return i;
            }
        }
        // An empty list or no match also gives 0, the same result as a match at the first
        // position.
        return 0;
    }

    /** Opens the dialer with the number. */
    public static void callPhone(Activity activity, String number) {
        // fromParts encodes the number, so characters such as '#' reach the dialer intact.
        // ACTION_DIAL only fills in the dialer and places no call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /** Opens the address in a browser; false when nothing can. */
    public static boolean openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app takes the view intent.
            return false;
        }
    }
}
