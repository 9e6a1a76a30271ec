package com.valmelia.booking.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.valmelia.booking.lib.model.Profile;
import com.valmelia.booking.lib.services.LoginManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import app.booking.lib.core.BookingApplication;
import stubs.bookingserver.BookingServer;

/**
 * Shared test setup: the stand-in server with Ann (private, a UK mobile) and Bob (business C42), a
 * signed-in user, the app's singletons, the remote config's stored switches, waiting for background
 * work, and the screen helpers the tests share.
 */
public final class TestApp {

    public static BookingServer startServer() {
        BookingServer server = BookingServer.start(8180);
        server.addPrivateAccount("ann@example.com", "secret1", "Ann", "+447400123456");
        server.addBusinessAccount("C42", "bob@acme.com", "secret2", "Bob", "+33612345678");
        return server;
    }

    public static void signIn(Profile profile) {
        boolean ann = profile == Profile.PRIVATE;
        get(LoginManager.class).login(LoginManager.createUserDetails(profile, ann ? null : "C42",
                ann ? "ann@example.com" : "bob@acme.com", ann ? "secret1" : "secret2", "gtc"));
    }

    public static <T> T get(Class<T> type) {
        return app().getInjector().getInstance(type);
    }

    public static BookingApplication app() {
        return (BookingApplication) RuntimeEnvironment.getApplication();
    }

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

    /** Clicks the view and idles the main looper; hands back the root. */
    public static <T> T click(T root, int id) {
        view(root, id).performClick();
        shadowOf(getMainLooper()).idle();
        return root;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
