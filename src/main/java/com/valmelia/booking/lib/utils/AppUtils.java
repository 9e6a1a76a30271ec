/*
 * Static helpers shared by the screens: reading permission results, turning drawables into
 * bitmaps, collecting views by tag, reading the last GPS position and converting dp to pixels.
 * Each method stands alone and keeps no state. loadBitmap goes through drawableToBitmap.
 * KeyboardUtils extends this class, so these helpers can also be reached through it.
 */
package com.valmelia.booking.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /** True when every permission asked for was granted (and at least one was asked for). */
    public static boolean isGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // An empty array, which a cancelled permission request can give, skips the loop and still
        // yields false here.
        return grantResults.length > 0;
    }

    public static Bitmap loadBitmap(Context context, int drawableRes) {
        return drawableToBitmap(ContextCompat.getDrawable(context, drawableRes));
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size, such as colour fills, report -1. Clamping each side to
        // 1 keeps createBitmap from rejecting a zero or negative size, so such drawables are drawn
        // as a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into its old or empty bounds.
        // Here it fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The views under root (root included) whose tag is the given one. */
    public static List<View> findViewsWithTag(ViewGroup root, String tag) {
        List<View> found = new ArrayList<>();
        if (tag.equals(root.getTag())) {
            found.add(root);
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A nested group is searched by the recursive call, which also tests the group's own
            // tag, so it is not tested twice here.
            if (child instanceof ViewGroup) {
                found.addAll(findViewsWithTag((ViewGroup) child, tag));
            } else if (tag.equals(child.getTag())) {
                found.add(child);
            }
        }
        return found;
    }

    /** The device's last known position, or null when it has none or may not be asked. */
    public static Location getLastKnownLocation(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is read, so a fix known only to the network provider is not
        // returned. Null also comes back when GPS has no fix.
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public static int dpToPx(float dp) {
        // Uses the system's display density: 2.0 turns 10dp into 20px, and 2.75 turns 3dp into
        // 8.25, which rounds to 8.
        return Math.round(dp * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }
}
