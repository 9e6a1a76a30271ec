package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;
import java.util.function.Predicate;

public class KeyboardUtils extends AppUtils {

    /** True when something on the device can dial a number. */
    public static boolean canMakeCall(Context context) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")).resolveActivity(context.getPackageManager()) != null;
    }

    /** The position of the first item that matches, or 0 when none does. */
    public static <T> int indexOf(List<T> items, Predicate<T> matches) {
        for (int i = 0; i < items.size(); i++) {
            if (matches.test(items.get(i))) {
                return i;
            }
        }
        return 0;
    }

    public static void showKeyboard(EditText field) {
        ((InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the dialer with the number. */
    public static void callPhone(Activity activity, String number) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    /** Opens the address in a browser; false when nothing can. */
    public static boolean openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
