package com.valmelia.booking.lib.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;

/** Waits for the app's background work, idling the main looper; the screen helpers the tests share. */
public class Await {

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }

    public static BookingApplication app() {
        return (BookingApplication) RuntimeEnvironment.getApplication();
    }

    /** The remote config's stored switches. */
    public static SharedPreferences.Editor remoteConfig() {
        return app().getSharedPreferences("remote_config", 0).edit();
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A view of a screen (an Activity) or of a view. */
    public static <T extends View> T view(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).<T>findViewById(id) : ((View) root).<T>findViewById(id);
    }

    public static String text(Object root, int id) {
        return ((TextView) view(root, id)).getText().toString();
    }

    public static void click(Object root, int id) {
        view(root, id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
